// Stand-in for the messaging server's client library (signal-service-java): pads an attachment before it is encrypted.
package org.whispersystems.signalservice.internal.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the wrapped stream and then zeros, up to the padded size of its length, so an upload's
 * size tells little about its content.
 */
public class PaddingInputStream extends FilterInputStream {

    private long paddingRemaining;

    public PaddingInputStream(InputStream inputStream, long plaintextLength) {
        super(inputStream);
        this.paddingRemaining = getPaddedSize(plaintextLength) - plaintextLength;
    }

    @Override
    public int read() throws IOException {
        int value = super.read();
        if (value != -1) return value;
        if (paddingRemaining > 0) {
            paddingRemaining--;
            return 0;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = super.read(buffer, offset, length);
        if (read != -1) return read;
        if (paddingRemaining <= 0) return -1;
        int padding = (int) Math.min(length, paddingRemaining);
        for (int i = 0; i < padding; i++) {
            buffer[offset + i] = 0;
        }
        paddingRemaining -= padding;
        return padding;
    }

    @Override
    public int available() throws IOException {
        return super.available() + (int) Math.min(Integer.MAX_VALUE, paddingRemaining);
    }

    /** The size a plaintext of this length is padded to: the next step of a 5% ladder, at least 541 bytes. */
    public static long getPaddedSize(long size) {
        return Math.max(541, (long) Math.floor(Math.pow(1.05, Math.ceil(Math.log(Math.max(size, 1)) / Math.log(1.05)))));
    }
}
