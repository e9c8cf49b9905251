package lib.app.main.update;

public class UpdateHelper {
}
