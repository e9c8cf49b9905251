package com.beltadex.ant.markdown.style.span;

import shared.client.core.editor.markdown.span.ListSpan;

/**
 * A list item in a received message: the item is indented; a bullet item draws its bullet (the
 * "• " the text carried is taken out), a numbered item keeps its "N. " in the text.
 */
public class ListMarkSpan extends ListSpan {

    private final boolean ordered;

    public ListMarkSpan(boolean ordered) {
        this.ordered = ordered;
    }

    public boolean isOrdered() {
        return ordered;
    }

    @Override
    protected String getMarker() {
        return ordered ? "" : "\u2022";
    }
}
