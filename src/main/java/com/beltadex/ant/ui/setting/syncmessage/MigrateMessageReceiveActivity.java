/*
 * Receives migrated chat history. onCreate shows the progress view and reads the MigrateCodeResult
 * from the intent, then receive downloads the encrypted blob from the result's location on a pool
 * thread. decrypt checks the blob against the result's SHA-256 digest and its HMAC before AES-CBC
 * decryption. The plain bytes go to a temporary file, which ConversationActions unpacks and which
 * is then deleted. The count of added messages, or -1 on any caught failure, returns to the main
 * thread to set the title.
 */
package com.beltadex.ant.ui.setting.syncmessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.MigrateCodeResult;
import com.beltadex.ant.push.AccountManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.base.core.ConversationActions;

/**
 * The receiving side of a chat-history migration: fetches the encrypted history the other device
 * uploaded, checks it against the digest of the QR code, decrypts it with the code's key (IV,
 * AES-CBC ciphertext and HMAC-SHA256, as the upload was encrypted) and adds its messages to this
 * device's conversations.
 */
public class MigrateMessageReceiveActivity extends PassphraseRequiredActionBarActivity {

    private static final String EXTRA_RESULT = "migrate_result";

    private MigrateMessageByCloudViewBinder binding;
    private MigrateCodeResult               migrateResult;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        binding = MigrateMessageByCloudViewBinder.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.setProgress(0);
        binding.setTitle(getString(R.string.migrate_receiving));
        // Read before receive starts, since both the download and decrypt use this result's
        // location, key and digest.
        migrateResult = (MigrateCodeResult) getIntent().getSerializableExtra(EXTRA_RESULT);
        receive();
    }

    @SuppressLint("StaticFieldLeak")
    private void receive() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    byte[] encrypted = AccountManagerFactory.createManager(MigrateMessageReceiveActivity.this)
                                                            .downloadMigrateMessages(migrateResult.getLocation());
                    File plainFile = ConversationActions.createMigrateFile(MigrateMessageReceiveActivity.this, "migrate-messages-received");
                    // This inner try deletes the plain file whether unpacking succeeds or throws,
                    // so decrypted history does not stay on disk.
                    try {
                        // The stream is closed before unpackMessages reads the file, so every
                        // written byte has been flushed.
                        try (FileOutputStream out = new FileOutputStream(plainFile)) {
                            out.write(decrypt(encrypted));
                        }
                        int added = ConversationActions.unpackMessages(MigrateMessageReceiveActivity.this, plainFile);
                        return added;
                    } finally {
                        plainFile.delete();
                    }
                } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer added) {
                // 0 still counts as success: the history was unpacked but added no messages.
                if (added >= 0) {
                    binding.setProgress(100);
                    binding.setTitle(getString(R.string.migrate_received, added));
                } else {
                    binding.setTitle(getString(R.string.migrate_receive_failed));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private byte[] decrypt(byte[] encrypted) throws GeneralSecurityException {
        byte[] key    = Base64.decode(migrateResult.getKey(), Base64.NO_WRAP);
        byte[] digest = Base64.decode(migrateResult.getDigest(), Base64.NO_WRAP);
        // The blob must hash to the digest carried by the code and be at least 48 bytes long: 16
        // for the IV plus 32 for the MAC trailer.
        if (!MessageDigest.isEqual(digest, MessageDigest.getInstance("SHA-256").digest(encrypted)) || encrypted.length < 48) {
            throw new GeneralSecurityException("The history doesn't match its digest");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        // Bytes 32 to 64 of the decoded key are the HMAC key; bytes 0 to 32 are the AES key used
        // below.
        mac.init(new SecretKeySpec(Arrays.copyOfRange(key, 32, 64), "HmacSHA256"));
        // The MAC covers the IV and the ciphertext, that is everything except the last 32 bytes,
        // and it is checked before any decryption.
        mac.update(encrypted, 0, encrypted.length - 32);
        if (!MessageDigest.isEqual(mac.doFinal(), Arrays.copyOfRange(encrypted, encrypted.length - 32, encrypted.length))) {
            throw new GeneralSecurityException("Bad MAC");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, 0, 32), "AES"),
                    new IvParameterSpec(encrypted, 0, 16));
        // For a 96-byte blob, the IV is bytes 0 to 15, the ciphertext is bytes 16 to 63 (96 - 48 =
        // 48 bytes, three AES blocks), and the MAC is bytes 64 to 95.
        return cipher.doFinal(encrypted, 16, encrypted.length - 48);
    }

    public static void launch(Context context, MigrateCodeResult result) {
        Intent intent = new Intent(context, MigrateMessageReceiveActivity.class);
        intent.putExtra(EXTRA_RESULT, result);
        context.startActivity(intent);
    }
}
