package app.shared.core.editor.rich.tool;

public class ToolItem {
}
