package app.shared.core.ui.options;

public class OptionDialog {
}
