package app.base.core.util;

import android.content.Context;

import com.beltadex.ant.database.IdentityDatabase.IdentityRecord;

import java.util.List;

/** Texts about the identity keys of conversation members. */
public final class IdentityUtils {

    private IdentityUtils() {
    }

    /** Names the members whose keys are unverified, e.g. "+1555 is no longer verified". */
    public static String getUnverifiedDescription(Context context, List<IdentityRecord> unverified) {
        if (unverified == null || unverified.isEmpty()) return null;
        StringBuilder names = new StringBuilder();
        for (IdentityRecord record : unverified) {
            if (names.length() > 0) names.append(", ");
            names.append(record.getAddress().serialize());
        }
        return names + (unverified.size() == 1 ? " is no longer verified" : " are no longer verified");
    }

    /** The recipient's stored identity key, looked up off the main thread. */
    public static com.beltadex.ant.util.concurrent.ListenableFuture<org.whispersystems.libsignal.util.guava.Optional<IdentityRecord>>
            getRemoteIdentity(Context context, com.beltadex.ant.recipients.Recipient recipient)
    {
        com.beltadex.ant.util.concurrent.SettableFuture<org.whispersystems.libsignal.util.guava.Optional<IdentityRecord>> future =
                new com.beltadex.ant.util.concurrent.SettableFuture<>();
        Context app = context.getApplicationContext();
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> future.set(
                com.beltadex.ant.database.DatabaseFactory.getIdentityDatabase(app).getIdentity(recipient.getAddress())));
        return future;
    }
}
