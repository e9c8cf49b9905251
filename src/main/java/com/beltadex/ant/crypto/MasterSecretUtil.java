/*
 * Creates the device's local keys and stores them in private shared preferences as Base64 without
 * line wraps. generateMasterSecret draws a 16-byte AES key and a 20-byte MAC key, and encrypts
 * them together under two keys derived from the passphrase with PBKDF2 and separate salts. It
 * stores that result with both salts and returns the plain keys. generateAsymmetricMasterSecret
 * takes that returned secret: it makes a Curve key pair, stores the public key as it is, and
 * stores the private key encrypted under the master secret.
 */
package com.beltadex.ant.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes and stores the device's master secret. The secret's two keys are stored encrypted under a
 * key derived from the passphrase (PBKDF2); the asymmetric key pair's private key is stored
 * encrypted under the master secret.
 */
public class MasterSecretUtil {

    private static final String PREFERENCES = "SecureSMS-Preferences";

    private static final String MASTER_SECRET      = "master_secret";
    private static final String ENCRYPTION_SALT    = "encryption_salt";
    private static final String MAC_SALT           = "mac_salt";
    private static final String ASYMMETRIC_PUBLIC  = "asymmetric_master_secret_curve_public_key";
    private static final String ASYMMETRIC_PRIVATE = "asymmetric_master_secret_curve_private_key";

    /**
     * PBKDF2 iteration count for both passphrase keys. Keys derived with a different count would
     * not match the ones that encrypted the stored secret.
     */
    private static final int ITERATIONS = 1000;

    public static MasterSecret generateMasterSecret(Context context, String passphrase) {
        try {
            byte[] encryptionSecret = random(16);
            byte[] macSecret        = random(20);
            byte[] encryptionSalt   = random(16);
            byte[] macSalt          = random(16);

            // The blob is the 16 AES bytes followed by the 20 MAC bytes, 36 bytes in all, so the
            // two keys split at offset 16.
            byte[] combined = new byte[encryptionSecret.length + macSecret.length];
            System.arraycopy(encryptionSecret, 0, combined, 0, encryptionSecret.length);
            System.arraycopy(macSecret, 0, combined, encryptionSecret.length, macSecret.length);

            // Two salts give two unrelated keys from one passphrase: 128 bits for AES and 160 bits
            // for HMAC-SHA1, the same sizes as the two secrets.
            SecretKeySpec passphraseKey    = derive(passphrase, encryptionSalt, 128, "AES");
            SecretKeySpec passphraseMacKey = derive(passphrase, macSalt, 160, "HmacSHA1");
            // For the 36-byte input, PKCS5 padding gives 48 bytes of ciphertext, so the stored
            // value is 16 + 48 + 20 = 84 bytes before Base64.
            byte[]        stored           = encrypt(combined, passphraseKey, passphraseMacKey);

            // commit writes synchronously, so the secret and its salts are stored before the keys
            // are returned.
            preferences(context).edit()
                                .putString(MASTER_SECRET, encode(stored))
                                .putString(ENCRYPTION_SALT, encode(encryptionSalt))
                                .putString(MAC_SALT, encode(macSalt))
                                .commit();

            return new MasterSecret(new SecretKeySpec(encryptionSecret, "AES"), new SecretKeySpec(macSecret, "HmacSHA1"));
        } catch (GeneralSecurityException e) {
            // These algorithms are treated as always present, so a failure is rethrown unchecked
            // instead of being passed to callers.
            throw new AssertionError(e);
        }
    }

    public static void generateAsymmetricMasterSecret(Context context, MasterSecret masterSecret) {
        try {
            ECKeyPair keyPair = Curve.generateKeyPair();
            // The private key gets the same iv, ciphertext and mac layout, but under the master
            // secret's keys, so recovering it needs the master secret.
            byte[]    privateKey = encrypt(keyPair.getPrivateKey().serialize(), masterSecret.getEncryptionKey(), masterSecret.getMacKey());
            preferences(context).edit()
                                .putString(ASYMMETRIC_PUBLIC, encode(keyPair.getPublicKey().serialize()))
                                .putString(ASYMMETRIC_PRIVATE, encode(privateKey))
                                .commit();
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    /** AES/CBC with a random IV, then an HMAC over IV and ciphertext: iv | ciphertext | mac. */
    private static byte[] encrypt(byte[] data, SecretKeySpec key, SecretKeySpec macKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv     = random(16);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] ciphertext = cipher.doFinal(data);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(macKey);
        // The IV goes into the MAC before the ciphertext, so the tag covers both.
        mac.update(iv);
        byte[] digest = mac.doFinal(ciphertext);

        // copyOf keeps the IV at the front and zero-fills the rest, which the next two copies
        // overwrite with the ciphertext and the 20-byte tag.
        byte[] result = Arrays.copyOf(iv, iv.length + ciphertext.length + digest.length);
        System.arraycopy(ciphertext, 0, result, iv.length, ciphertext.length);
        System.arraycopy(digest, 0, result, iv.length + ciphertext.length, digest.length);
        return result;
    }

    private static SecretKeySpec derive(String passphrase, byte[] salt, int bits, String algorithm) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // getEncoded yields bits / 8 bytes, for example 16 bytes for 128 bits.
        byte[]           key     = factory.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, bits)).getEncoded();
        return new SecretKeySpec(key, algorithm);
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
