package com.beltadex.ant.ui.chat.cellText;

import java.io.Serializable;

/**
 * A run of text in one colour, of a given size (in text-size steps), as a rich text holds it.
 */
public class ColorTextCell implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int size;
    public final String content;
    public int textColor;

    public ColorTextCell(int size, String content) {
        this.size = size;
        this.content = content;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
