package app.shared.core.database.model;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the call log: a call record of a conversation, standing for the run of rows with the
 * same peer and call type that the log merges into it.
 */
public class CallRecord {

    /** Call types, as CallUtils.startCall takes them. */
    private static final int CALL_TYPE_AUDIO = 0;
    private static final int CALL_TYPE_VIDEO = 1;

    private final MessageRecord record;
    private List<Long> mergedIds = new ArrayList<>();

    public CallRecord(Context context, MessageRecord record) {
        this.record = record;
        this.mergedIds.add(record.getId());
    }

    public long getId() {
        return record.getId();
    }

    /** The other side of the call. */
    public Recipient getRecipient() {
        return record.getRecipient();
    }

    /** The other side's address. */
    public String getPeer() {
        return record.getRecipient().getAddress().serialize();
    }

    public int getCallType() {
        return record.isVideoCall() ? CALL_TYPE_VIDEO : CALL_TYPE_AUDIO;
    }

    public boolean isMissed() {
        return record.isMissedCall();
    }

    /** The ids of every row the entry stands for. */
    public List<Long> getMergedIds() {
        return mergedIds;
    }

    public void setMergedIds(List<Long> mergedIds) {
        this.mergedIds = mergedIds;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CallRecord && ((CallRecord) other).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }
}
