/*
 * Keeps one row per message attachment in the part table and turns rows into DatabaseAttachment
 * objects through read. A row is named by the pair of row id and unique id, and every single-row
 * query or change passes that pair through idSelection and idArgs. Most changes go through update,
 * which writes the row and then has notifyMessage post an update event to the message's
 * conversation, finding the conversation from the message id. Removal and expiry first delete the
 * attachment's local file, when it lies under the app's data directory, and then change the row.
 */
package com.beltadex.ant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.mms.MmsException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.lib.storage.AttachmentManager;
import lib.im.app.conversation.event.ConversationEventSource;

/**
 * The attachments of media messages (the part table), one row each, tied to their message.
 */
public class AttachmentDatabase implements AttachmentManager {

    public static final String TABLE_NAME = "part";
    private static final String ROW_ID = "_id";
    private static final String UNIQUE_ID = "unique_id";
    private static final String MMS_ID = "mid";
    private static final String CONTENT_TYPE = "ct";
    private static final String DATA = "data";
    private static final String THUMBNAIL = "thumbnail";
    private static final String FILE_NAME = "file_name";
    private static final String SIZE = "data_size";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DURATION = "duration";
    private static final String VOICE_NOTE = "voice_note";
    private static final String LOCATION = "location";
    private static final String DIGEST = "digest";
    private static final String CAPTION = "caption";
    private static final String TRANSFER_STATE = "transfer_state";
    private static final String TRANSMISSION_SIZE = "transmission_size";
    private static final String UPLOAD_TIMESTAMP = "upload_timestamp";
    private static final String EXPIRE_STARTED = "expire_started";
    private static final String EXPIR_TIMESTAMP = "expir_timestamp";
    private static final String TRANSLATE = "translate";
    private static final String TRANSLATE_SHOWN = "translate_shown";
    private static final String WAVE_VALUE = "wave_value";
    private static final String VOICE_RED = "voice_red";

    /**
     * Row ids use AUTOINCREMENT, so a deleted attachment's row id is not handed out again. The
     * text and blob columns may hold null. The numeric ones default to 0 when an insert leaves
     * them out, as insertAttachment does for the transmission size, the timestamps,
     * translate_shown and voice_red.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UNIQUE_ID + " INTEGER NOT NULL, "
            + MMS_ID + " INTEGER NOT NULL, "
            + CONTENT_TYPE + " TEXT, "
            + DATA + " TEXT, "
            + THUMBNAIL + " TEXT, "
            + FILE_NAME + " TEXT, "
            + SIZE + " INTEGER NOT NULL DEFAULT 0, "
            + WIDTH + " INTEGER NOT NULL DEFAULT 0, "
            + HEIGHT + " INTEGER NOT NULL DEFAULT 0, "
            + DURATION + " INTEGER NOT NULL DEFAULT 0, "
            + VOICE_NOTE + " INTEGER NOT NULL DEFAULT 0, "
            + LOCATION + " TEXT, "
            + DIGEST + " BLOB, "
            + CAPTION + " TEXT, "
            + TRANSFER_STATE + " INTEGER NOT NULL DEFAULT 0, "
            + TRANSMISSION_SIZE + " INTEGER NOT NULL DEFAULT 0, "
            + UPLOAD_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, "
            + EXPIRE_STARTED + " INTEGER NOT NULL DEFAULT 0, "
            + EXPIR_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, "
            + TRANSLATE + " TEXT, "
            + TRANSLATE_SHOWN + " INTEGER NOT NULL DEFAULT 0, "
            + WAVE_VALUE + " TEXT, "
            + VOICE_RED + " INTEGER NOT NULL DEFAULT 0)";

    private final Context context;
    private final SQLiteOpenHelper databaseHelper;
    /**
     * Turns the voice-note wave values, a list of integers, to and from the JSON text of the
     * wave_value column.
     */
    private final Gson gson = new Gson();

    public AttachmentDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        this.context = context;
        this.databaseHelper = databaseHelper;
    }

    /** Stores the attachment for the message, in the transfer state given. */
    public DatabaseAttachment insertAttachment(long mmsId, Attachment attachment, int transferState) {
        // The insert time in milliseconds becomes the unique id. Paired with the row id from the
        // insert, it forms the AttachmentId, so two inserts in the same millisecond still differ
        // by row id.
        long uniqueId = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(UNIQUE_ID, uniqueId);
        values.put(MMS_ID, mmsId);
        values.put(CONTENT_TYPE, attachment.getContentType());
        values.put(DATA, attachment.getDataUri() == null ? null : attachment.getDataUri().toString());
        values.put(THUMBNAIL, attachment.getThumbnailUri() == null ? null : attachment.getThumbnailUri().toString());
        values.put(FILE_NAME, attachment.getFileName());
        values.put(SIZE, attachment.getSize());
        values.put(WIDTH, attachment.getWidth());
        values.put(HEIGHT, attachment.getHeight());
        values.put(DURATION, attachment.getDuration());
        values.put(VOICE_NOTE, attachment.isVoiceNote() ? 1 : 0);
        values.put(LOCATION, attachment.getLocation());
        values.put(DIGEST, attachment.getDigest());
        values.put(CAPTION, attachment.getCaption());
        values.put(TRANSFER_STATE, transferState);
        // Gson writes a null wave list as the text null, and read parses that back into a null
        // list.
        values.put(WAVE_VALUE, gson.toJson(attachment.getWaveValue()));
        // insert returns -1 when the row could not be written; the lookup below then finds no row
        // and the method returns null.
        long rowId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        // Reading the row back gives the caller the new id together with the defaults the table
        // filled in, such as zero transmission size and timestamps.
        return getAttachment(new AttachmentId(rowId, uniqueId));
    }

    /**
     * Returns all attachments of the message in row-id order, which is the order they were
     * inserted, or an empty list when it has none.
     */
    public List<DatabaseAttachment> getAttachmentsForMessage(long mmsId) {
        List<DatabaseAttachment> attachments = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, MMS_ID + " = ?",
                new String[] {String.valueOf(mmsId)}, null, null, ROW_ID + " ASC")) {
            while (cursor.moveToNext()) {
                attachments.add(read(cursor));
            }
        }
        return attachments;
    }

    /** The stored attachment; null when it is gone. */
    public DatabaseAttachment getAttachment(AttachmentId attachmentId) {
        // Both row id and unique id must match, so an id whose row was deleted gives null.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, idSelection(), idArgs(attachmentId),
                null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /** Moves the attachment of the message to a transfer state, in the database and on the attachment. */
    public void setTransferState(long messageId, Attachment attachment, int transferState) {
        // The object's state changes even when it has no row yet; only a stored attachment, one
        // with an id, is written and announced.
        attachment.setTransferState(transferState);
        if (attachment.getAttachmentId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(TRANSFER_STATE, transferState);
        update(attachment.getAttachmentId(), values, messageId);
    }

    /** The attachment's bytes arrived and lie at dataUri: it is done. */
    public void setAttachmentData(long messageId, AttachmentId attachmentId, Uri dataUri, long size) {
        ContentValues values = new ContentValues();
        values.put(DATA, dataUri.toString());
        values.put(SIZE, size);
        // The transfer state becomes done in the same single update as the new data and size.
        values.put(TRANSFER_STATE, Attachment.TRANSFER_PROGRESS_DONE);
        update(attachmentId, values, messageId);
    }

    /** Stops the attachment's running transfer: it waits (pending) until it is started again. */
    public void removeTransferTask(AttachmentId attachmentId) {
        ContentValues values = new ContentValues();
        values.put(TRANSFER_STATE, Attachment.TRANSFER_PROGRESS_PENDING);
        values.put(TRANSMISSION_SIZE, 0);
        // -1 means no message id is known, so update reads the row back to find which message to
        // announce.
        update(attachmentId, values, -1);
    }

    /**
     * The attachment was opened and its time is up: its file is removed and it shows as expired.
     *
     * @param expireStarted when its expiry started
     * @param notify whether to let the open conversation know at once
     */
    public void markExpired(AttachmentId attachmentId, long expireStarted, boolean notify) throws MmsException {
        // The row is read first because its data URI is needed to delete the file and its message
        // id is needed to notify.
        DatabaseAttachment attachment = getAttachment(attachmentId);
        if (attachment == null) {
            throw new MmsException("No attachment " + attachmentId);
        }
        // The file goes before the row changes; the row then loses its data URI and records when
        // the expiry started.
        deleteFile(attachment.getDataUri());
        ContentValues values = new ContentValues();
        values.put(TRANSFER_STATE, Attachment.TRANSFER_PROGRESS_EXPIRED);
        values.put(DATA, (String) null);
        values.put(EXPIRE_STARTED, expireStarted);
        // The row is written directly rather than through update, because update always announces
        // the change, while here the notify flag decides.
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, idSelection(), idArgs(attachmentId));
        if (notify) {
            notifyMessage(attachment.getMmsId());
        }
    }

    /** Stores the text a voice note was turned into, and whether it is shown (1) or hidden (0). */
    public void setTranslate(long messageId, AttachmentId attachmentId, int shown, String translate) {
        ContentValues values = new ContentValues();
        values.put(TRANSLATE, translate);
        values.put(TRANSLATE_SHOWN, shown);
        update(attachmentId, values, messageId);
    }

    /**
     * Nothing happens for an unknown id. The message id used for the event comes from the row read
     * before the delete.
     */
    public void deleteAttachment(AttachmentId attachmentId) {
        DatabaseAttachment attachment = getAttachment(attachmentId);
        if (attachment == null) {
            return;
        }
        deleteFile(attachment.getDataUri());
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, idSelection(), idArgs(attachmentId));
        notifyMessage(attachment.getMmsId());
    }

    /**
     * Collects the rows first so their files can be deleted, then removes every row of the message
     * in one statement. Unlike deleteAttachment, it posts no conversation event.
     */
    public void deleteAttachmentsForMessage(long mmsId) {
        for (DatabaseAttachment attachment : getAttachmentsForMessage(mmsId)) {
            deleteFile(attachment.getDataUri());
        }
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, MMS_ID + " = ?", new String[] {String.valueOf(mmsId)});
    }

    /**
     * Writes the values to the row named by the id and announces the change to the message's
     * conversation. With messageId -1, the message id comes from the row itself, read after the
     * write; if the row is gone, nothing is announced. Example: removeTransferTask on a row of
     * message 42 passes -1, the lookup yields 42, and the thread of message 42 gets an update
     * event.
     */
    private void update(AttachmentId attachmentId, ContentValues values, long messageId) {
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, idSelection(), idArgs(attachmentId));
        if (messageId == -1) {
            DatabaseAttachment attachment = getAttachment(attachmentId);
            messageId = attachment == null ? -1 : attachment.getMmsId();
        }
        if (messageId != -1) {
            notifyMessage(messageId);
        }
    }

    /** Lets the message's conversation know that the message changed. */
    private void notifyMessage(long mmsId) {
        // Looks up the message's thread in the message table; a message id with no row there posts
        // nothing.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(MessagingDatabase.TABLE_NAME,
                new String[] {MessagingDatabase.THREAD_ID}, MessagingDatabase.ID + " = ?",
                new String[] {String.valueOf(mmsId)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                // The event carries the thread id (column 0 of the one-column query), an update
                // action, the message id, the media-message event type and the current time.
                ConversationEventSource.getInstance().post(new ConversationEventSource.ConversationEvent(cursor.getLong(0),
                        ConversationEventSource.ACTION_UPDATE, mmsId, MessagingDatabase.MMS_EVENT_TYPE,
                        System.currentTimeMillis(), null));
            }
        }
    }

    /** Removes the attachment's file when it is one of the app's own files. */
    private void deleteFile(Uri uri) {
        // Only file: URIs are touched, and only when the path starts with the app's data
        // directory, the parent of its files directory. Content URIs and files elsewhere stay.
        // Example: a file inside the files directory is deleted, while one on external storage is
        // left in place.
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null
                && uri.getPath().startsWith(context.getFilesDir().getParent())) {
            new File(uri.getPath()).delete();
        }
    }

    /**
     * Selects one row by both parts of the AttachmentId, in the same order that idArgs gives them.
     */
    private static String idSelection() {
        return ROW_ID + " = ? AND " + UNIQUE_ID + " = ?";
    }

    private static String[] idArgs(AttachmentId attachmentId) {
        return new String[] {String.valueOf(attachmentId.getRowId()), String.valueOf(attachmentId.getUniqueId())};
    }

    /**
     * Builds a DatabaseAttachment from the cursor's current row, finding each column by name so
     * the query's column order does not matter. Null data or thumbnail text gives a null URI, a
     * nonzero voice_note gives true, and the wave JSON is parsed back into a list of integers.
     */
    private DatabaseAttachment read(Cursor cursor) {
        String data = cursor.getString(cursor.getColumnIndexOrThrow(DATA));
        String thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL));
        String wave = cursor.getString(cursor.getColumnIndexOrThrow(WAVE_VALUE));
        List<Integer> waveValue = wave == null ? null : gson.fromJson(wave, new TypeToken<List<Integer>>() {}.getType());
        return new DatabaseAttachment(
                new AttachmentId(cursor.getLong(cursor.getColumnIndexOrThrow(ROW_ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(UNIQUE_ID))),
                cursor.getLong(cursor.getColumnIndexOrThrow(MMS_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CONTENT_TYPE)),
                data == null ? null : Uri.parse(data),
                thumbnail == null ? null : Uri.parse(thumbnail),
                cursor.getString(cursor.getColumnIndexOrThrow(FILE_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(WIDTH)),
                cursor.getInt(cursor.getColumnIndexOrThrow(HEIGHT)),
                cursor.getLong(cursor.getColumnIndexOrThrow(DURATION)),
                cursor.getInt(cursor.getColumnIndexOrThrow(VOICE_NOTE)) != 0,
                cursor.getString(cursor.getColumnIndexOrThrow(LOCATION)),
                cursor.getBlob(cursor.getColumnIndexOrThrow(DIGEST)),
                cursor.getString(cursor.getColumnIndexOrThrow(CAPTION)),
                cursor.getInt(cursor.getColumnIndexOrThrow(TRANSFER_STATE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(TRANSMISSION_SIZE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UPLOAD_TIMESTAMP)),
                cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRE_STARTED)),
                cursor.getLong(cursor.getColumnIndexOrThrow(EXPIR_TIMESTAMP)),
                cursor.getString(cursor.getColumnIndexOrThrow(TRANSLATE)),
                waveValue,
                cursor.getInt(cursor.getColumnIndexOrThrow(VOICE_RED)));
    }

    /**
     * Makes the same write as setTransferState, for callers that hold only the id and not the
     * attachment object.
     */
    @Override
    public void updateTransferState(long messageId, AttachmentId attachmentId, int transferState) {
        ContentValues values = new ContentValues();
        values.put(TRANSFER_STATE, transferState);
        update(attachmentId, values, messageId);
    }

    /**
     * Starts the expiry clock for the message's attachments whose location is in the list. Each
     * match is written and announced on its own, so a message with two matching attachments posts
     * two events.
     */
    @Override
    public void setExpirationStarted(long messageId, List<String> attachmentLocations, long expireStarted) {
        for (DatabaseAttachment attachment : getAttachmentsForMessage(messageId)) {
            if (attachmentLocations.contains(attachment.getLocation())) {
                ContentValues values = new ContentValues();
                values.put(EXPIRE_STARTED, expireStarted);
                update(attachment.getAttachmentId(), values, messageId);
            }
        }
    }
}
