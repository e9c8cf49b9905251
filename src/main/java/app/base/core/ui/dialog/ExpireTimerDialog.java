package app.base.core.ui.dialog;

public class ExpireTimerDialog {
}
