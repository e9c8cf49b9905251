// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.internal.push.http.AttachmentCipherOutputStreamFactory;

import java.io.InputStream;

/**
 * An attachment ready to upload: its type, its (padded) data, the length of its ciphertext and
 * the factory of the stream that encrypts it.
 */
public class PushAttachmentData {

    private final String                              contentType;
    private final InputStream                         data;
    private final long                                dataSize;
    private final AttachmentCipherOutputStreamFactory outputStreamFactory;
    private final SignalServiceAttachment.ProgressListener listener;

    public PushAttachmentData(String contentType, InputStream data, long dataSize,
                              AttachmentCipherOutputStreamFactory outputStreamFactory,
                              SignalServiceAttachment.ProgressListener listener)
    {
        this.contentType         = contentType;
        this.data                = data;
        this.dataSize            = dataSize;
        this.outputStreamFactory = outputStreamFactory;
        this.listener            = listener;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getData() {
        return data;
    }

    public long getDataSize() {
        return dataSize;
    }

    public AttachmentCipherOutputStreamFactory getOutputStreamFactory() {
        return outputStreamFactory;
    }

    public SignalServiceAttachment.ProgressListener getListener() {
        return listener;
    }
}
