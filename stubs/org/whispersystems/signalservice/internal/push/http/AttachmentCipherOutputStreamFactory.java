// Stand-in for the messaging server's client library (signal-service-java): makes the stream that encrypts an upload.
package org.whispersystems.signalservice.internal.push.http;

import org.whispersystems.signalservice.api.crypto.AttachmentCipherOutputStream;
import org.whispersystems.signalservice.api.crypto.DigestingOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/** Wraps an output stream in the encryption of an attachment under one 64-byte key. */
public class AttachmentCipherOutputStreamFactory {

    private final byte[] key;

    public AttachmentCipherOutputStreamFactory(byte[] key) {
        this.key = key;
    }

    public DigestingOutputStream createFor(OutputStream wrap) throws IOException {
        return new AttachmentCipherOutputStream(key, wrap);
    }
}
