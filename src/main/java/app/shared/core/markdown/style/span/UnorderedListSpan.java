package app.shared.core.markdown.style.span;

public class UnorderedListSpan {
}
