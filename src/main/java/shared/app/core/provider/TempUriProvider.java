package shared.app.core.provider;

public class TempUriProvider {
}
