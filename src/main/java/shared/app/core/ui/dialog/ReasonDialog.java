package shared.app.core.ui.dialog;

public class ReasonDialog {
}
