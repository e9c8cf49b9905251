/*
 * Wraps an identity key so it can travel in a Parcel. writeToParcel stores the key's serialized
 * bytes after their length. The Parcel constructor, reached through CREATOR, reads that length
 * first to size the array, then reads the bytes and rebuilds the key.
 */
package com.beltadex.ant.crypto;

import android.os.Parcel;
import android.os.Parcelable;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;

/** An identity key carried in an Intent (to the safety-number screen). */
public class IdentityKeyParcelable implements Parcelable {

    private final IdentityKey identityKey;

    public IdentityKeyParcelable(IdentityKey identityKey) {
        this.identityKey = identityKey;
    }

    public IdentityKeyParcelable(Parcel in) throws InvalidKeyException {
        // The length written first sizes the buffer, because readByteArray must be given an array
        // of exactly the written length.
        byte[] serialized = new byte[in.readInt()];
        in.readByteArray(serialized);
        this.identityKey = new IdentityKey(serialized, 0);
    }

    public IdentityKey get() {
        return identityKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        byte[] serialized = identityKey.serialize();
        dest.writeInt(serialized.length);
        dest.writeByteArray(serialized);
    }

    public static final Creator<IdentityKeyParcelable> CREATOR = new Creator<IdentityKeyParcelable>() {
        @Override
        public IdentityKeyParcelable createFromParcel(Parcel in) {
            try {
                return new IdentityKeyParcelable(in);
            } catch (InvalidKeyException e) {
                // Creator cannot throw a checked exception, so a parse failure is rethrown
                // unchecked. The bytes came from writeToParcel of a valid key.
                throw new AssertionError(e);
            }
        }

        @Override
        public IdentityKeyParcelable[] newArray(int size) {
            return new IdentityKeyParcelable[size];
        }
    };
}
