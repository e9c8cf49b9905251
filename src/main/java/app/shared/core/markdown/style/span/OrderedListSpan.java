package app.shared.core.markdown.style.span;

public class OrderedListSpan {
}
