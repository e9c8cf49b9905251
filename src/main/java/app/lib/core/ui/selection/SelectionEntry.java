package app.lib.core.ui.selection;

public class SelectionEntry {
}
