package shared.app.core.ui.widget.dialog;

public class AlertDialogBuilder {
}
