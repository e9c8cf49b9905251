/*
 * Derives a fixed-length key from a passphrase by repeated SHA-512 hashing, and defines the event
 * object that reports the work's progress over the event bus. KeyStretcher posts a BackupEvent
 * before it starts and at regular points in its loop. It then returns the first 32 bytes of the
 * last digest. Callers need only the static method; no state is shared between calls.
 */
package com.beltadex.ant.backup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.util.event.EventBusUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.whispersystems.libsignal.util.ByteUtil;

public abstract  class FullBackupBase {

  public static class KeyStretcher {

    /**
     * Strips every space from the passphrase, so "a b" and "ab" yield the same key. Bytes come
     * from the platform's default charset.
     */
    public static @NonNull byte[] stretchPassphrase(@NonNull String passphrase, @Nullable byte[] salt) {
      try {
        EventBusUtils.post(new BackupEvent(BackupEvent.Type.PROGRESS,0));

        // A fresh MessageDigest per call keeps concurrent calls from sharing digest state.
        MessageDigest digest    = MessageDigest.getInstance("SHA-512");
        byte[]        frontSalt = passphrase.replace(" ", "").getBytes();
        byte[]        hash      = frontSalt;

        // The salt is optional. It feeds only the first round, because digest(frontSalt) at the
        // end of each round resets the digest.
        if (salt != null) {
          digest.update(salt);
        }

        // Each round hashes the previous hash followed by the space-stripped passphrase. There are
        // 250,000 rounds in all.
        for (int i=0;i<250000;i++){
          // True for i = 0, 1000, ..., 249000, giving 250 posts from the loop plus the one before
          // it.
          if (i % 1000 == 0 ) {
            EventBusUtils.post(new BackupEvent(BackupEvent.Type.PROGRESS,0));
          }
          digest.update(hash);
          hash = digest.digest(frontSalt);
        }

        // SHA-512 produces 64 bytes; only the first 32 are returned.
        return ByteUtil.trim(hash, 32);
      } catch (NoSuchAlgorithmException e) {
        // An unavailable algorithm is turned into an unchecked error rather than a checked
        // exception.
        throw new AssertionError(e);
      }
    }

  }
  /**
   * Immutable message posted through EventBusUtils; it carries a type and an integer progress
   * value.
   */
  public static class BackupEvent{

    public final Type type;
    public final int  progress;

    public BackupEvent(Type type, int progress) {
      this.type = type;
      this.progress = progress;
    }

    public int getProgress() {
      return progress;
    }

    public Type getType() {
      return type;
    }

    public enum Type{
      PROGRESS,
      FINISHED
    }

  }
}
