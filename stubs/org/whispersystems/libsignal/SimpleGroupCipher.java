// Stand-in for the group cipher of the messaging client library, which can't be had here.
package org.whispersystems.libsignal;

import android.util.Base64;

import org.whispersystems.libsignal.ecc.Curve;

/**
 * The key of a private group: a new Curve25519 key pair of its owner's, whose public half
 * (Base64) the group's members encrypt to.
 */
public class SimpleGroupCipher {

    public static String generateSimpleGroupPK(String ownerNumber) {
        return Base64.encodeToString(Curve.generateKeyPair().getPublicKey().serialize(), Base64.NO_WRAP);
    }
}
