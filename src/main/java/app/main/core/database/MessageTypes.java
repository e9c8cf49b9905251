/*
 * Packs a message's kind into one long. The low five bits hold one base value: a call kind, a
 * notice kind or a mailbox state. Bits 5–8 describe a call, and each higher bit flags one kind of
 * update or notice. The predicates compare the masked base with ==, so flag bits never change a
 * base test, and withBase rewrites the base while the flags stay as they were.
 */
package app.main.core.database;

/**
 * The type column of a message (and of a thread's last message): the low five bits are the base
 * type (which box the message is in, or which kind of call or notice it is), the bits above them
 * describe the call and flag the kind of update or notice.
 */
public class MessageTypes {

    /**
     * 0x1F is 31, so bases 0–31 fit; 1–8 and 20–27 are used, e.g. 0x2017 has base 23 (sent).
     */
    public static final long BASE_TYPE_MASK = 0x1F;

    public static final long INCOMING_CALL_TYPE = 1;
    public static final long OUTGOING_CALL_TYPE = 2;
    public static final long MISSED_CALL_TYPE = 3;
    public static final long JOINED_TYPE = 4;
    public static final long UNSUPPORTED_MESSAGE_TYPE = 5;
    public static final long DECRYPT_FAILED_TYPE = 6;
    public static final long PROFILE_CHANGE_TYPE = 7;
    public static final long SYSTEM_TIPS_TYPE = 8;

    public static final long BASE_INBOX_TYPE = 20;
    public static final long BASE_OUTBOX_TYPE = 21;
    public static final long BASE_SENDING_TYPE = 22;
    public static final long BASE_SENT_TYPE = 23;
    public static final long BASE_SENT_FAILED_TYPE = 24;
    public static final long BASE_PENDING_APPROVAL_TYPE = 25;
    public static final long BASE_REJECTED_TYPE = 26;
    public static final long BASE_DRAFT_TYPE = 27;

    /** A call record: video rather than audio, and how the call ended. */
    public static final long VIDEO_CALL_BIT = 0x20;
    /**
     * Bits 6–8 hold a three-bit call result stored shifted: CANCELED 1<<6, DECLINED 2<<6, BUSY
     * 3<<6, TIMEOUT 4<<6, FAILED 5<<6; 0 means no result is set.
     */
    public static final long CALL_RESULT_MASK = 0x1C0;
    public static final long CALL_CANCELED = 0x40;
    public static final long CALL_DECLINED = 0x80;
    public static final long CALL_BUSY = 0xC0;
    public static final long CALL_TIMEOUT = 0x100;
    public static final long CALL_FAILED = 0x140;

    /**
     * From here each flag is a bit of its own above the base and call bits, so flags combine
     * freely with any base.
     */
    public static final long IDENTITY_UPDATE_BIT = 0x200;
    public static final long IDENTITY_VERIFIED_BIT = 0x400;
    public static final long IDENTITY_DEFAULT_BIT = 0x800;
    public static final long END_SESSION_BIT = 0x1000;
    public static final long GROUP_UPDATE_BIT = 0x2000;
    public static final long GROUP_QUIT_BIT = 0x4000;
    public static final long EXPIRATION_TIMER_UPDATE_BIT = 0x8000;
    public static final long READ_NOTIFICATION_BIT = 0x10000;
    public static final long RECALL_NOTIFICATION_BIT = 0x20000;
    public static final long SCREENSHOT_NOTIFICATION_BIT = 0x40000;
    public static final long FRIEND_REQUEST_BIT = 0x80000;
    public static final long IDENTITY_MISMATCH_BIT = 0x100000;
    public static final long STICKER_BIT = 0x200000;
    public static final long CONTACT_CARD_BIT = 0x400000;
    public static final long MMS_NOTIFICATION_BIT = 0x800000;

    /**
     * The friend request, identity mismatch, sticker, contact card and MMS notification bits are
     * left out, so none of them alone makes a type a notice.
     */
    private static final long NOTICE_BITS = IDENTITY_UPDATE_BIT | IDENTITY_VERIFIED_BIT | IDENTITY_DEFAULT_BIT
            | END_SESSION_BIT | GROUP_UPDATE_BIT | GROUP_QUIT_BIT | EXPIRATION_TIMER_UPDATE_BIT
            | READ_NOTIFICATION_BIT | RECALL_NOTIFICATION_BIT | SCREENSHOT_NOTIFICATION_BIT;

    public static long baseOf(long type) {
        return type & BASE_TYPE_MASK;
    }

    /** The type with its base replaced, keeping every other bit. */
    public static long withBase(long type, long base) {
        // Clearing first keeps the old base bits from mixing with the new one: withBase(0x2016,
        // 23) gives 0x2017. A base above 31 would also set flag bits.
        return (type & ~BASE_TYPE_MASK) | base;
    }

    public static boolean isOutgoingMessageType(long type) {
        long base = baseOf(type);
        // An outgoing call counts as outgoing; drafts and incoming or missed calls do not.
        return base == BASE_OUTBOX_TYPE || base == BASE_SENDING_TYPE || base == BASE_SENT_TYPE
                || base == BASE_SENT_FAILED_TYPE || base == BASE_PENDING_APPROVAL_TYPE
                || base == BASE_REJECTED_TYPE || base == OUTGOING_CALL_TYPE;
    }

    public static boolean isPendingMessageType(long type) {
        long base = baseOf(type);
        // Only queued or in-transit messages are pending; pending approval is not.
        return base == BASE_OUTBOX_TYPE || base == BASE_SENDING_TYPE;
    }

    public static boolean isSentType(long type) {
        return baseOf(type) == BASE_SENT_TYPE;
    }

    public static boolean isFailedMessageType(long type) {
        return baseOf(type) == BASE_SENT_FAILED_TYPE;
    }

    public static boolean isPendingApprovalType(long type) {
        return baseOf(type) == BASE_PENDING_APPROVAL_TYPE;
    }

    public static boolean isRejectedType(long type) {
        return baseOf(type) == BASE_REJECTED_TYPE;
    }

    public static boolean isDraftMessageType(long type) {
        return baseOf(type) == BASE_DRAFT_TYPE;
    }

    public static boolean isCallType(long type) {
        long base = baseOf(type);
        return base == INCOMING_CALL_TYPE || base == OUTGOING_CALL_TYPE || base == MISSED_CALL_TYPE;
    }

    public static boolean isIncomingCall(long type) {
        return baseOf(type) == INCOMING_CALL_TYPE;
    }

    public static boolean isOutgoingCall(long type) {
        return baseOf(type) == OUTGOING_CALL_TYPE;
    }

    public static boolean isMissedCall(long type) {
        return baseOf(type) == MISSED_CALL_TYPE;
    }

    public static boolean isVideoCall(long type) {
        // The video bit is read only on a call base: 0x20|23, a sent message, is not a video call.
        return isCallType(type) && (type & VIDEO_CALL_BIT) != 0;
    }

    public static boolean isAudioCall(long type) {
        return isCallType(type) && (type & VIDEO_CALL_BIT) == 0;
    }

    public static long callResultOf(long type) {
        // The result stays unshifted: 0xA2 (outgoing video call, declined) gives 0x80, which is
        // compared against the CALL_ constants.
        return type & CALL_RESULT_MASK;
    }

    public static boolean isJoinedType(long type) {
        return baseOf(type) == JOINED_TYPE;
    }

    public static boolean isUnsupportedType(long type) {
        return baseOf(type) == UNSUPPORTED_MESSAGE_TYPE;
    }

    public static boolean isDecryptFailedType(long type) {
        return baseOf(type) == DECRYPT_FAILED_TYPE;
    }

    public static boolean isProfileChangeType(long type) {
        return baseOf(type) == PROFILE_CHANGE_TYPE;
    }

    public static boolean isSystemTipsType(long type) {
        return baseOf(type) == SYSTEM_TIPS_TYPE;
    }

    public static boolean has(long type, long bit) {
        // True when any bit of the mask is set, so a multi-bit mask tests "any": has(0x40,
        // CALL_BUSY) is true although the result is CANCELED.
        return (type & bit) != 0;
    }

    /** A notice the app writes into a conversation (group change, identity change, timer, ...), not a user's message. */
    public static boolean isSystemType(long type) {
        // For example, 0x2000|20, an inbox group update, is a notice, and so is base 4 (joined)
        // with no flag bits.
        return (type & NOTICE_BITS) != 0 || isJoinedType(type) || isProfileChangeType(type)
                || isSystemTipsType(type);
    }
}
