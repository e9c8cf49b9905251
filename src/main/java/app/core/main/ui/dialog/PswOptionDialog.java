package app.core.main.ui.dialog;

public class PswOptionDialog {
}
