// Stand-in for the messaging server's client library (signal-service-java): a stream to upload, with its type and length.
package org.whispersystems.signalservice.api.util;

import java.io.InputStream;

/**
 * Data to upload (an avatar): the stream, its content type and its length in bytes.
 */
public class StreamDetails {

    private final InputStream stream;
    private final String      contentType;
    private final long        length;

    public StreamDetails(InputStream stream, String contentType, long length) {
        this.stream      = stream;
        this.contentType = contentType;
        this.length      = length;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getContentType() {
        return contentType;
    }

    public long getLength() {
        return length;
    }
}
