// Stand-in for the messaging server's client library (signal-service-java): an attachment as uploaded to the server, which a message points to.
package org.whispersystems.signalservice.api.messages;

/**
 * An uploaded attachment: its id on the server, what it is, and how to show it.
 */
public class SignalServiceAttachmentPointer extends SignalServiceAttachment {

    private final String  id;
    private final long    size;
    private final String  fileName;
    private final boolean voiceNote;
    private final int     width;
    private final int     height;
    private final long    duration;

    public SignalServiceAttachmentPointer(String id, String contentType, long size, String fileName, boolean voiceNote,
                                          int width, int height, long duration)
    {
        super(contentType);
        this.id          = id;
        this.size        = size;
        this.fileName    = fileName;
        this.voiceNote   = voiceNote;
        this.width       = width;
        this.height      = height;
        this.duration    = duration;
    }

    // ---- A pointer as a message from the server carries it

    private String caption;
    private long   uploadTimestamp;
    private long   expireTimestamp;

    public SignalServiceAttachmentPointer(String id, String contentType, byte[] key, String relay,
                                          org.whispersystems.libsignal.util.guava.Optional<Integer> size,
                                          org.whispersystems.libsignal.util.guava.Optional<byte[]> preview, int width, int height,
                                          org.whispersystems.libsignal.util.guava.Optional<byte[]> digest,
                                          org.whispersystems.libsignal.util.guava.Optional<String> fileName, boolean voiceNote,
                                          org.whispersystems.libsignal.util.guava.Optional<Long> duration, long expireTimestamp,
                                          String caption, long uploadTimestamp)
    {
        this(id, contentType, size.or(0), fileName.orNull(), voiceNote, width, height, duration.or(0L));
        this.caption         = caption;
        this.uploadTimestamp = uploadTimestamp;
        this.expireTimestamp = expireTimestamp;
    }

    @Override
    public boolean isStream() {
        return false;
    }

    public String getId() {
        return id;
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

    public String getCaption() {
        return caption;
    }
    /** The avatar an "id:key:digest" string names (as a group's avatar is given); null for none. */
    public static SignalServiceAttachmentPointer getByAllString(String avatar) {
        if (avatar == null || avatar.isEmpty()) return null;
        return new SignalServiceAttachmentPointer(avatar.split(":")[0], "image/png", 0, null, false, 0, 0, 0);
    }
}
