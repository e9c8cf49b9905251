package com.beltadex.ant.beans;

import android.database.MatrixCursor;

/**
 * A cursor with no columns and no rows: what a conversation shows before its messages are loaded.
 */
public class EmptyCursor extends MatrixCursor {

    public EmptyCursor() {
        super(new String[0], 0);
    }
}
