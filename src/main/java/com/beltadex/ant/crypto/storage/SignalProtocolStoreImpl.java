package com.beltadex.ant.crypto.storage;

import android.content.Context;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.database.IdentityDatabase.IdentityRecord;
import com.beltadex.ant.database.IdentityDatabase.VerifiedStatus;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.IdentityKeyStore;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * The device's Signal protocol state (identity, pre-keys, sessions), kept in the app's storage;
 * the message sender encrypts with it.
 */
public class SignalProtocolStoreImpl {

    private final Context context;

    public SignalProtocolStoreImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A user's identity key is trusted when none is known for them yet, or when it is the one
     * known and that one is not waiting for the user's confirmation (a changed key is).
     */
    public boolean isTrustedIdentity(SignalProtocolAddress address, IdentityKey identityKey, IdentityKeyStore.Direction direction) {
        Optional<IdentityRecord> known = DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromSerialized(address.getName()));
        return !known.isPresent()
                || (known.get().getIdentityKey().equals(identityKey) && known.get().getVerifiedStatus() != VerifiedStatus.UNVERIFIED);
    }

    /**
     * Keeps the user's identity key: a first one as trusted, a changed one as unverified (the user
     * confirms it before messages go to it). Returns whether a different key was replaced.
     */
    public boolean saveIdentity(SignalProtocolAddress address, IdentityKey identityKey) {
        IdentityDatabase identities = DatabaseFactory.getIdentityDatabase(context);
        Address user = Address.fromSerialized(address.getName());
        Optional<IdentityRecord> known = identities.getIdentity(user);
        if (!known.isPresent()) {
            identities.saveIdentity(user, identityKey, VerifiedStatus.DEFAULT, true, System.currentTimeMillis(), false);
            return false;
        }
        if (!known.get().getIdentityKey().equals(identityKey)) {
            identities.saveIdentity(user, identityKey, VerifiedStatus.UNVERIFIED, false, System.currentTimeMillis(), false);
            return true;
        }
        return false;
    }
}
