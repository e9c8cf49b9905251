package com.beltadex.ant.crypto;

import javax.crypto.spec.SecretKeySpec;

/**
 * The device's local secret: an AES key that encrypts local data and an HMAC-SHA1 key that
 * authenticates it.
 */
public class MasterSecret {

    private final SecretKeySpec encryptionKey;
    private final SecretKeySpec macKey;

    public MasterSecret(SecretKeySpec encryptionKey, SecretKeySpec macKey) {
        this.encryptionKey = encryptionKey;
        this.macKey        = macKey;
    }

    public SecretKeySpec getEncryptionKey() {
        return encryptionKey;
    }

    public SecretKeySpec getMacKey() {
        return macKey;
    }
}
