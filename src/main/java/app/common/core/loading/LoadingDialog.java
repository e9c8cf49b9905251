package app.common.core.loading;

public class LoadingDialog {
}
