package app.main.core.ui.dialog;

public class SendProgressDialog {
}
