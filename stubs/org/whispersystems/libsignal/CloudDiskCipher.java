// Stand-in for the messaging library (libsignal): the keys and cipher of the cloud disk's messages.
package org.whispersystems.libsignal;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud disk is opened with a password. From the account's number and that password come two
 * values (PBKDF2-HMAC-SHA256, each with its own salt, so one can't be had from the other): the
 * token the server checks, and the key the cloud disk's messages are encrypted with, which never
 * leaves the devices. A message is the 16-byte IV followed by its AES/CBC/PKCS5 ciphertext.
 */
public class CloudDiskCipher {

    private static final int ITERATIONS = 1000;

    /** The password token the server keeps and checks, Base64. */
    public static String getToken(String number, String password) {
        return Base64.getEncoder().encodeToString(derive("token:" + number, password));
    }

    /** The 32-byte message key, Base64. */
    public static String getMessageKeys(String number, String password) {
        return Base64.getEncoder().encodeToString(derive("key:" + number, password));
    }

    public static byte[] decrpt(byte[] key, byte[] data)
            throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException,
                   NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException
    {
        if (data == null || data.length < 16) {
            throw new IllegalBlockSizeException("No IV");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    private static byte[] derive(String salt, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new AssertionError(e);
        }
    }
}
