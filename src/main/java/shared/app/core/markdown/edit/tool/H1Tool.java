package shared.app.core.markdown.edit.tool;

public class H1Tool {
}
