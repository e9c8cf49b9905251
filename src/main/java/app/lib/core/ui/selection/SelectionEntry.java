package app.lib.core.ui.selection;

import androidx.annotation.Nullable;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.Slide;

import java.util.Objects;

/**
 * One selected item of a multi-selection in a conversation: a message, and for an album the one
 * attachment of it that is selected. Two entries are equal when they name the same message and
 * the same attachment.
 */
public class SelectionEntry {

    private final MessageRecord record;
    private final Slide slide;

    public SelectionEntry(MessageRecord record, @Nullable Slide slide) {
        this.record = record;
        this.slide = slide;
    }

    public MessageRecord getRecord() {
        return record;
    }

    public Slide getSlide() {
        return slide;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SelectionEntry)) return false;
        SelectionEntry that = (SelectionEntry) other;
        return Objects.equals(record, that.record) && Objects.equals(slide, that.slide);
    }

    @Override
    public int hashCode() {
        return Objects.hash(record, slide);
    }
}
