package app.shared.core.markdown.style.span;

import shared.client.core.editor.markdown.span.ListSpan;

/** A bullet list item in the markdown editor; heading 1 makes it a heading too. */
public class UnorderedListSpan extends ListSpan {

    private final int heading;

    public UnorderedListSpan(int heading) {
        this.heading = heading;
    }

    public int getHeading() {
        return heading;
    }

    @Override
    protected String getMarker() {
        return "\u2022";
    }
}
