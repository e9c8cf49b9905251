package com.beltadex.ant.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.attachments.DatabaseAttachment;

import app.main.core.database.MessageTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * The media of conversations, as the media screens list them: the part rows joined with their
 * messages, by kind (images, videos, documents, audio, other), newest first.
 */
public class MediaDatabase {

    public static final int KIND_IMAGE    = 0;
    public static final int KIND_VIDEO    = 1;
    public static final int KIND_DOCUMENT = 2;
    public static final int KIND_AUDIO    = 3;
    public static final int KIND_OTHER    = 4;

    private static final String PART = AttachmentDatabase.TABLE_NAME;
    private static final String MESSAGE = MessagingDatabase.TABLE_NAME;

    private static final String DOCUMENT_SELECTION = "(" + PART + ".ct = 'application/pdf' OR " + PART
            + ".ct = 'application/msword' OR " + PART + ".ct LIKE 'application/vnd.ms-%' OR " + PART
            + ".ct LIKE 'application/vnd.openxmlformats-officedocument.%' OR " + PART + ".ct LIKE 'text/%')";

    private static final String[] KIND_SELECTIONS = {
            PART + ".ct LIKE 'image/%'",
            PART + ".ct LIKE 'video/%'",
            DOCUMENT_SELECTION,
            PART + ".ct LIKE 'audio/%'",
            "NOT (" + PART + ".ct LIKE 'image/%' OR " + PART + ".ct LIKE 'video/%' OR " + PART + ".ct LIKE 'audio/%' OR "
                    + DOCUMENT_SELECTION + ")"
    };

    private static final String QUERY = "SELECT " + PART + "._id AS part_row_id, " + PART + ".unique_id AS part_unique_id, "
            + MESSAGE + "." + MessagingDatabase.ID + " AS message_id, " + MESSAGE + "." + MessagingDatabase.THREAD_ID + ", "
            + MESSAGE + "." + MessagingDatabase.DATE_RECEIVED + ", " + MESSAGE + "." + MessagingDatabase.TYPE + ", "
            + MESSAGE + "." + MessagingDatabase.EXPIRES_IN + ", (SELECT " + ThreadDatabase.RECIPIENT_IDS + " FROM "
            + ThreadDatabase.TABLE_NAME + " WHERE " + ThreadDatabase.TABLE_NAME + "." + ThreadDatabase.ID + " = "
            + MESSAGE + "." + MessagingDatabase.THREAD_ID + ") AS " + MessagingDatabase.THREAD_RECIPIENT
            + " FROM " + PART + " INNER JOIN " + MESSAGE + " ON " + PART + ".mid = " + MESSAGE + "." + MessagingDatabase.ID
            + " WHERE " + MESSAGE + "." + MessagingDatabase.THREAD_ID + " = ? AND ";

    private final Context context;
    private final SQLiteOpenHelper databaseHelper;

    public MediaDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        this.context = context;
        this.databaseHelper = databaseHelper;
    }

    /** The thread's attachments of the kind (KIND_*), newest first, as rows MediaRecord.from reads. */
    public Cursor getMediaForThread(long threadId, int kind) {
        return databaseHelper.getReadableDatabase().rawQuery(QUERY + KIND_SELECTIONS[kind] + " ORDER BY "
                + MESSAGE + "." + MessagingDatabase.DATE_RECEIVED + " DESC, " + PART + "._id DESC",
                new String[] {String.valueOf(threadId)});
    }

    public List<MediaRecord> getMediaRecords(long threadId, int kind) {
        List<MediaRecord> records = new ArrayList<>();
        try (Cursor cursor = getMediaForThread(threadId, kind)) {
            while (cursor.moveToNext()) {
                MediaRecord record = MediaRecord.from(context, cursor);
                if (record != null) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    /** One stored attachment with the conversation, date and direction of its message. */
    public static class MediaRecord implements Parcelable {

        private final DatabaseAttachment attachment;
        private final Address address;
        private final long date;
        private final boolean outgoing;

        /** The message the attachment belongs to. */
        public long messageId;
        public long chatItemId;
        public long threadId;
        /** How long the message lasts once read (ms); 0 for good. */
        public long timer;
        public boolean isVideo;
        public boolean needsMmsDownload;
        public boolean selected;
        /** Bytes downloaded so far, while the attachment downloads. */
        public long progress;

        public MediaRecord(DatabaseAttachment attachment, Address address, long date, boolean outgoing) {
            this.attachment = attachment;
            this.address = address;
            this.date = date;
            this.outgoing = outgoing;
            if (attachment != null) {
                this.messageId = attachment.getMmsId();
                this.chatItemId = attachment.getMmsId();
                this.isVideo = attachment.getContentType() != null && attachment.getContentType().startsWith("video/");
                this.needsMmsDownload = attachment.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE;
            }
        }

        /** The record of the row the cursor (from getMediaForThread) is on; null when its attachment is gone. */
        public static MediaRecord from(Context context, Cursor cursor) {
            AttachmentId id = new AttachmentId(cursor.getLong(cursor.getColumnIndexOrThrow("part_row_id")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("part_unique_id")));
            DatabaseAttachment attachment = DatabaseFactory.getAttachmentDatabase(context).getAttachment(id);
            if (attachment == null) {
                return null;
            }
            String thread = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.THREAD_RECIPIENT));
            long type = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.TYPE));
            MediaRecord record = new MediaRecord(attachment, thread == null ? null : Address.fromSerialized(thread),
                    cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.DATE_RECEIVED)),
                    MessageTypes.isOutgoingMessageType(type));
            record.threadId = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.THREAD_ID));
            record.timer = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.EXPIRES_IN));
            return record;
        }

        public DatabaseAttachment getAttachment() {
            return attachment;
        }

        public DatabaseAttachment getDatabaseAttachment() {
            return attachment;
        }

        public String getContentType() {
            return attachment.getContentType();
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

        @Override
        public boolean equals(Object other) {
            return other instanceof MediaRecord && attachment != null && attachment.equals(((MediaRecord) other).attachment);
        }

        @Override
        public int hashCode() {
            return attachment == null ? 0 : attachment.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** Parcels the attachment's id (it is read back from the database) and the message's fields. */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(attachment.getAttachmentId().getRowId());
            dest.writeLong(attachment.getAttachmentId().getUniqueId());
            dest.writeParcelable(address, flags);
            dest.writeLong(date);
            dest.writeInt(outgoing ? 1 : 0);
            dest.writeLong(threadId);
            dest.writeLong(timer);
        }

        public static final Creator<MediaRecord> CREATOR = new Creator<MediaRecord>() {
            @Override
            public MediaRecord createFromParcel(Parcel in) {
                AttachmentId id = new AttachmentId(in.readLong(), in.readLong());
                DatabaseAttachment attachment = DatabaseFactory.getAttachmentDatabase(ApplicationContext.getInstance()).getAttachment(id);
                MediaRecord record = new MediaRecord(attachment, in.readParcelable(Address.class.getClassLoader()),
                        in.readLong(), in.readInt() == 1);
                record.threadId = in.readLong();
                record.timer = in.readLong();
                return record;
            }

            @Override
            public MediaRecord[] newArray(int size) {
                return new MediaRecord[size];
            }
        };
    }
}
