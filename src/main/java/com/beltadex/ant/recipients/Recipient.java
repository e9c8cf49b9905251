package com.beltadex.ant.recipients;

import android.content.Context;

import com.beltadex.ant.database.Address;

/**
 * A user or group the app shows or talks to, named by its address, with what is shown for it.
 */
public class Recipient {

    private final Address address;
    private volatile String profileName;
    private volatile String bkgColor;

    private Recipient(Address address) {
        this.address = address;
    }

    /**
     * The recipient at address. Nothing is loaded in the background yet, so asynchronous makes no
     * difference.
     */
    public static Recipient from(Context context, Address address, boolean asynchronous) {
        return new Recipient(address);
    }

    public Address getAddress() {
        return address;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /** The colour of the avatar placeholder, e.g. "#3f51b5"; null for the default. */
    public String getBkgColor() {
        return bkgColor;
    }

    public void setBkgColor(String bkgColor) {
        this.bkgColor = bkgColor;
    }
}
