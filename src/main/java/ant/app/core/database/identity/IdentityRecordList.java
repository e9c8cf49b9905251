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
}
