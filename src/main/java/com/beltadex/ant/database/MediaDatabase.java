package com.beltadex.ant.database;

import com.beltadex.ant.attachments.DatabaseAttachment;

/**
 * The media of conversations, as the media screens list them.
 */
public class MediaDatabase {

    /** One stored attachment with the conversation, date and direction of its message. */
    public static class MediaRecord {

        private final DatabaseAttachment attachment;
        private final Address address;
        private final long date;
        private final boolean outgoing;

        public MediaRecord(DatabaseAttachment attachment, Address address, long date, boolean outgoing) {
            this.attachment = attachment;
            this.address = address;
            this.date = date;
            this.outgoing = outgoing;
        }

        public DatabaseAttachment getAttachment() {
            return attachment;
        }

        public Address getAddress() {
            return address;
        }

        public long getDate() {
            return date;
        }

        public boolean isOutgoing() {
            return outgoing;
        }
    }
}
