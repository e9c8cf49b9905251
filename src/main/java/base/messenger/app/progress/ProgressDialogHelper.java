package base.messenger.app.progress;

public class ProgressDialogHelper {
}
