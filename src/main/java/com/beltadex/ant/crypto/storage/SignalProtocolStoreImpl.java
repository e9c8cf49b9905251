package com.beltadex.ant.crypto.storage;

import android.content.Context;

/**
 * The device's Signal protocol state (identity, pre-keys, sessions), kept in the app's storage;
 * the message sender encrypts with it.
 */
public class SignalProtocolStoreImpl {

    private final Context context;

    public SignalProtocolStoreImpl(Context context) {
        this.context = context.getApplicationContext();
    }
}
