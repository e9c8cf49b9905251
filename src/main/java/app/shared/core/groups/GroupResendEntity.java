package app.shared.core.groups;

/** A group message to send again (event 1035): which stored message, text or media. */
public class GroupResendEntity {

    private final long messageId;
    private final boolean mms;

    public GroupResendEntity(long messageId, boolean mms) {
        this.messageId = messageId;
        this.mms = mms;
    }

    public long getMessageId() {
        return messageId;
    }

    public boolean isMms() {
        return mms;
    }
}
