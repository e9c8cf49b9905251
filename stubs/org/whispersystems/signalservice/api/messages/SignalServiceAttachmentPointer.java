// Stand-in for the messaging server's client library (signal-service-java): an attachment as uploaded to the server, which a message points to.
package org.whispersystems.signalservice.api.messages;

/**
 * An uploaded attachment: its id on the server, what it is, and how to show it.
 */
public class SignalServiceAttachmentPointer {

    private final String  id;
    private final String  contentType;
    private final long    size;
    private final String  fileName;
    private final boolean voiceNote;
    private final int     width;
    private final int     height;
    private final long    duration;

    public SignalServiceAttachmentPointer(String id, String contentType, long size, String fileName, boolean voiceNote,
                                          int width, int height, long duration)
    {
        this.id          = id;
        this.contentType = contentType;
        this.size        = size;
        this.fileName    = fileName;
        this.voiceNote   = voiceNote;
        this.width       = width;
        this.height      = height;
        this.duration    = duration;
    }

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean getVoiceNote() {
        return voiceNote;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }
}
