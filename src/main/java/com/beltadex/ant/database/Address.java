package com.beltadex.ant.database;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Who a recipient is: a user's number or a group id, in the form it is stored and sent in.
 */
public class Address implements Parcelable {

    /** Group addresses start with this; the group's id follows. */
    private static final String GROUP_PREFIX = "__textsecure_group__!";
    private static final String OFFICIAL_NOTICE = "1";
    private static final String CLOUD_DISK = "2";

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in.readString());
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    private final String address;

    private Address(@NonNull String address) {
        this.address = address;
    }

    public static Address fromSerialized(@NonNull String serialized) {
        return new Address(serialized);
    }

    /** An address as another party gave it (a number typed or received): spaces and dashes are dropped. */
    public static Address fromExternal(Context context, String external) {
        return new Address(external == null ? "" : external.replaceAll("[\\s-]", ""));
    }

    public String serialize() {
        return address;
    }

    /** The user's number, or the group's id without the group prefix. */
    public String getId() {
        return isGroup() ? address.substring(GROUP_PREFIX.length()) : address;
    }

    public boolean isGroup() {
        return address.startsWith(GROUP_PREFIX);
    }

    /** Nobody can write to it: the official notice account only sends. */
    public boolean isRestricted() {
        return getType() == Type.ANT_OFFICIAL_NOTICE;
    }

    public Type getType() {
        if (isGroup()) return Type.GROUP;
        if (OFFICIAL_NOTICE.equals(address)) return Type.ANT_OFFICIAL_NOTICE;
        if (CLOUD_DISK.equals(address)) return Type.CLOUD_DISK;
        return Type.PERSON;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Address && address.equals(((Address) other).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
    }

    /** What an address stands for: a user, a group, or one of the app's official accounts. */
    public enum Type {
        PERSON, GROUP, ANT_OFFICIAL_NOTICE, CLOUD_DISK
    }
}
