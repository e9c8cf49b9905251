package ant.app.core.database.identity;

import com.beltadex.ant.database.IdentityDatabase.IdentityRecord;
import com.beltadex.ant.database.IdentityDatabase.VerifiedStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored identity keys of a conversation's recipients.
 */
public class IdentityRecordList {

    private final List<IdentityRecord> identityRecords;

    public IdentityRecordList(List<IdentityRecord> identityRecords) {
        this.identityRecords = new ArrayList<>(identityRecords);
    }

    /** Some recipient's key was marked unverified (it changed after being verified). */
    public boolean isUnverified() {
        return !getUnverifiedRecords().isEmpty();
    }

    public List<IdentityRecord> getUnverifiedRecords() {
        List<IdentityRecord> unverified = new ArrayList<>();
        for (IdentityRecord record : identityRecords) {
            if (record.getVerifiedStatus() == VerifiedStatus.UNVERIFIED) {
                unverified.add(record);
            }
        }
        return unverified;
    }

    /**
     * Records whose key is not trusted for sending yet: the same unverified keys, as this build
     * keeps no separate approval of a changed key.
     */
    public List<IdentityRecord> getUntrustedRecords() {
        return getUnverifiedRecords();
    }

    public boolean hasUnverified(boolean blocking) {
        return blocking && isUnverified();
    }

    public boolean hasUntrusted(boolean blocking) {
        return blocking && !getUntrustedRecords().isEmpty();
    }

    /** A send must wait: some key is unverified (the user confirms it first). */
    public boolean isBusy(boolean blocking) {
        return hasUnverified(blocking);
    }

    /** A send must wait: some key is untrusted. */
    public boolean isWaiting(boolean blocking) {
        return hasUntrusted(blocking);
    }

    public boolean isUnconfirmed(boolean blocking) {
        return hasUnverified(blocking);
    }

    public boolean isChanged(boolean blocking) {
        return hasUntrusted(blocking);
    }

    public boolean tryAtHandle(boolean blocking) {
        return isBusy(blocking);
    }

    public boolean tryBoldHandle(boolean blocking) {
        return isWaiting(blocking);
    }

    public boolean hasPendingMention(boolean blocking) {
        return isBusy(blocking);
    }

    public boolean hasPendingTag(boolean blocking) {
        return isWaiting(blocking);
    }
}
