package shared.client.core.editor.markdown.span;

public class ListSpan {
}
