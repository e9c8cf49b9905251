package base.app.core.ui.popup;

public class NoticeDialog {
}
