package shared.app.core.markdown.edit.tool;

public class ItalicTool {
}
