// Stand-in for the messaging server's client library (signal-service-java): an attachment to upload, with its data stream.
package org.whispersystems.signalservice.api.messages;

import java.io.InputStream;
import java.util.List;

/** An attachment to upload: its data as a stream, its length, and how it shows. */
public class SignalServiceAttachmentStream extends SignalServiceAttachment {

    private final InputStream      inputStream;
    private final long             length;
    /**
     * This stub stores the name, size, caption and listener but has no getter for them, only for
     * the stream and length; the library's class has getters for these.
     */
    private final String           fileName;
    private final boolean          voiceNote;
    private final int              width;
    private final int              height;
    private final long             duration;
    private final List<Integer>    waveValue;
    private final String           caption;
    private final long             uploadTimestamp;
    private final long             expireTimestamp;
    private final ProgressListener listener;

    public SignalServiceAttachmentStream(InputStream inputStream, String contentType, long length, String fileName,
                                         boolean voiceNote, int width, int height, long duration, List<Integer> waveValue,
                                         String caption, long uploadTimestamp, long expireTimestamp, ProgressListener listener)
    {
        super(contentType);
        this.inputStream     = inputStream;
        this.length          = length;
        this.fileName        = fileName;
        this.voiceNote       = voiceNote;
        this.width           = width;
        this.height          = height;
        this.duration        = duration;
        this.waveValue       = waveValue;
        this.caption         = caption;
        this.uploadTimestamp = uploadTimestamp;
        this.expireTimestamp = expireTimestamp;
        this.listener        = listener;
    }

    @Override
    public boolean isStream() {
        return true;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getLength() {
        return length;
    }
}
