package app.shared.core.markdown.style.span;

import shared.client.core.editor.markdown.span.ListSpan;

/** A numbered list item in the markdown editor; heading 1 makes it a heading too. */
public class OrderedListSpan extends ListSpan {

    private final int heading;
    private final int number;

    public OrderedListSpan(int heading, int number) {
        this.heading = heading;
        this.number  = number;
    }

    public int getHeading() {
        return heading;
    }

    public int getNumber() {
        return number;
    }

    @Override
    protected String getMarker() {
        return number + ".";
    }
}
