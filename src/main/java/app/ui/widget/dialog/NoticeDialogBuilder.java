package app.ui.widget.dialog;

public class NoticeDialogBuilder {
}
