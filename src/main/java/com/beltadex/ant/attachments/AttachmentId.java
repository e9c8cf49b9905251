package com.beltadex.ant.attachments;

import androidx.annotation.NonNull;

/**
 * Names a stored attachment: its row in the part table and the unique id it got when inserted.
 */
public class AttachmentId {

    private final long rowId;
    private final long uniqueId;

    public AttachmentId(long rowId, long uniqueId) {
        this.rowId = rowId;
        this.uniqueId = uniqueId;
    }

    public long getRowId() {
        return rowId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttachmentId && ((AttachmentId) other).rowId == rowId
                && ((AttachmentId) other).uniqueId == uniqueId;
    }

    @Override
    public int hashCode() {
        return (int) (rowId * 31 + uniqueId);
    }

    @NonNull
    @Override
    public String toString() {
        return "(row id: " + rowId + ", unique id: " + uniqueId + ")";
    }
}
