// Stand-in for the messaging server's client library (signal-service-java): an output stream that keeps a digest of what it wrote.
package org.whispersystems.signalservice.api.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Writes through to the wrapped stream and keeps the SHA-256 of every byte written there. */
public abstract class DigestingOutputStream extends FilterOutputStream {

    private final MessageDigest runningDigest;

    private byte[] digest;

    public DigestingOutputStream(OutputStream outputStream) {
        super(outputStream);
        try {
            this.runningDigest = MessageDigest.getInstance("SHA256");
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        runningDigest.update(buffer, offset, length);
        out.write(buffer, offset, length);
    }

    @Override
    public void write(int b) throws IOException {
        runningDigest.update((byte) b);
        out.write(b);
    }

    @Override
    public void close() throws IOException {
        digest = runningDigest.digest();
        out.close();
    }

    /** The SHA-256 of all that was written, once the stream is closed. */
    public byte[] getTransmittedDigest() {
        return digest;
    }
}
