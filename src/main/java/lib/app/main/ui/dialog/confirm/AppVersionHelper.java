package lib.app.main.ui.dialog.confirm;

public class AppVersionHelper {
}
