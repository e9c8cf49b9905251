// Stand-in for the messaging server's client library (signal-service-java): an attachment of a message, to upload or uploaded.
package org.whispersystems.signalservice.api.messages;

import java.io.InputStream;
import java.util.List;

/** An attachment of a message. One to upload is a stream, made with newStreamBuilder(). */
public abstract class SignalServiceAttachment {

    private final String contentType;

    protected SignalServiceAttachment(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public abstract boolean isStream();

    public SignalServiceAttachmentStream asStream() {
        return (SignalServiceAttachmentStream) this;
    }

    public static Builder newStreamBuilder() {
        return new Builder();
    }

    public static class Builder {

        private InputStream      inputStream;
        private String           contentType;
        private String           fileName;
        private long             length;
        private ProgressListener listener;
        private boolean          voiceNote;
        private int              width;
        private int              height;
        private long             duration;
        private List<Integer>    waveValue;
        private String           caption;
        private long             uploadTimestamp;
        private long             expireTimestamp;

        public Builder withStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public Builder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder withLength(long length) {
            this.length = length;
            return this;
        }

        public Builder withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder withListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withVoiceNote(boolean voiceNote) {
            this.voiceNote = voiceNote;
            return this;
        }

        public Builder withWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder withHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder withWaveValue(List<Integer> waveValue) {
            this.waveValue = waveValue;
            return this;
        }

        public Builder withCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder withUploadTimestamp(long uploadTimestamp) {
            this.uploadTimestamp = uploadTimestamp;
            return this;
        }

        public Builder withExpireTimestamp(long expireTimestamp) {
            this.expireTimestamp = expireTimestamp;
            return this;
        }

        public SignalServiceAttachmentStream build() {
            if (inputStream == null) throw new IllegalArgumentException("Must specify stream!");
            if (contentType == null) throw new IllegalArgumentException("No content type specified!");
            if (length == 0)         throw new IllegalArgumentException("No length specified!");

            return new SignalServiceAttachmentStream(inputStream, contentType, length, fileName, voiceNote, width, height,
                                                     duration, waveValue, caption, uploadTimestamp, expireTimestamp, listener);
        }
    }

    /** Hears how far an upload got. */
    public interface ProgressListener {

        /** Bytes sent so far of the total; true stops the transfer. */
        boolean onAttachmentProgress(long total, long progress);

        /** Something happened to the transfer; true stops it. */
        boolean triggerEvent(Event event);

        /** A happening of a transfer, other than progress. */
        class Event {
        }
    }
}
