package com.beltadex.ant.database;

import androidx.annotation.NonNull;

/**
 * Who a recipient is: a user's number or a group id, in the form it is stored and sent in.
 */
public class Address {

    private final String address;

    private Address(@NonNull String address) {
        this.address = address;
    }

    public static Address fromSerialized(@NonNull String serialized) {
        return new Address(serialized);
    }

    public String serialize() {
        return address;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Address && address.equals(((Address) other).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return address;
    }

    public static class Type {
    }
}
