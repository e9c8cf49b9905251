package lib.app.main.network.state;

public class NetworkStateUtil {
}
