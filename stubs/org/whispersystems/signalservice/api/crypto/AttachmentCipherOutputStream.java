// Stand-in for the messaging server's client library (signal-service-java): the encryption of an attachment for upload.
package org.whispersystems.signalservice.api.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts an attachment with a 64-byte key (32 bytes AES-256, 32 bytes HMAC-SHA256): it writes a
 * random 16-byte IV, the AES/CBC/PKCS5 ciphertext, and on close the MAC over IV and ciphertext.
 */
public class AttachmentCipherOutputStream extends DigestingOutputStream {

    private final Cipher cipher;
    private final Mac    mac;

    public AttachmentCipherOutputStream(byte[] combinedKeyMaterial, OutputStream outputStream) throws IOException {
        super(outputStream);
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(combinedKeyMaterial, 0, 32), "AES"),
                        new IvParameterSpec(iv));
            mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Arrays.copyOfRange(combinedKeyMaterial, 32, 64), "HmacSHA256"));
            mac.update(iv);
            super.write(iv, 0, iv.length);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                 | java.security.InvalidAlgorithmParameterException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        byte[] ciphertext = cipher.update(buffer, offset, length);
        if (ciphertext != null) {
            mac.update(ciphertext);
            super.write(ciphertext, 0, ciphertext.length);
        }
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            byte[] ciphertext = cipher.doFinal();
            mac.update(ciphertext);
            super.write(ciphertext, 0, ciphertext.length);
            byte[] auth = mac.doFinal();
            super.write(auth, 0, auth.length);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new AssertionError(e);
        }
        super.close();
    }

    /** The length of the encrypted form of plaintext of this length: IV, padded ciphertext, MAC. */
    public static long getCiphertextLength(long plaintextLength) {
        return 16 + (plaintextLength / 16 + 1) * 16 + 32;
    }
}
