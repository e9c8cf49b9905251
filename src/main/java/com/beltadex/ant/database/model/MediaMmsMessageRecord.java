/*
 * Builds a media message from a message-table cursor row, plus a slide deck and a shared-contacts
 * JSON string that the caller supplies and that are kept as passed. The constructor reads the
 * sticker column and the quote columns once, so the cursor must sit on the row when it runs. The
 * sticker and contact strings stay raw, and Gson parses them again on every getter call. Every
 * media-kind override answers from the slide deck.
 */
package com.beltadex.ant.database.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import lib.im.app.mms.QuoteModel;

/**
 * A message with attachments (a media message): the message row and its slides.
 */
public abstract class MediaMmsMessageRecord extends MessageRecord {

    private final SlideDeck slideDeck;
    /**
     * Raw JSON for the contact cards; a null or empty value means none.
     */
    private final String sharedContacts;
    private final QuoteModel quote;
    /**
     * Raw sticker JSON from the row, parsed only in getSticker.
     */
    private final String sticker;

    protected MediaMmsMessageRecord(Cursor cursor, Recipient recipient, Recipient individualRecipient,
                                    SlideDeck slideDeck, String sharedContacts) {
        // The superclass reads the common columns from the same cursor row before the media
        // columns are read here.
        super(cursor, recipient, individualRecipient);
        this.slideDeck = slideDeck;
        this.sharedContacts = sharedContacts;
        this.sticker = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.STICKER));
        long quoteId = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.QUOTE_ID));
        String quoteAuthor = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.QUOTE_AUTHOR));
        // A quote needs both a positive id and a non-empty author: id 0 with any author, or id 42
        // with an empty author, leaves quote null.
        if (quoteId > 0 && !TextUtils.isEmpty(quoteAuthor)) {
            // Quoted attachments are not loaded here, so the quote always carries an empty list.
            this.quote = new QuoteModel(quoteId, Address.fromSerialized(quoteAuthor),
                    cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.QUOTE_BODY)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(MessagingDatabase.QUOTE_MISSING)) != 0,
                    Collections.emptyList());
        } else {
            this.quote = null;
        }
    }

    /** The sticker of a sticker message; null for other messages. */
    public StickerRecord getSticker() {
        // Each call parses the JSON anew and returns a new StickerRecord.
        return TextUtils.isEmpty(sticker) ? null : new Gson().fromJson(sticker, StickerRecord.class);
    }

    /** The message this one replies to; null when it is not a reply. */
    public QuoteModel getQuote() {
        return quote;
    }

    public SlideDeck getSlideDeck() {
        return slideDeck;
    }

    /** The contact cards the message shares. */
    public List<Contact> getSharedContacts() {
        if (TextUtils.isEmpty(sharedContacts)) {
            return Collections.emptyList();
        }
        // The TypeToken keeps the generic element type so that Gson builds Contact objects; a new
        // list is built on each call.
        return new Gson().fromJson(sharedContacts, new TypeToken<List<Contact>>() {}.getType());
    }

    @Override
    public SlideDeck.DataType getDataType() {
        return slideDeck.getDataType();
    }

    @Override
    public boolean isMediaMessage() {
        // A deck with slides but no thumbnail slide does not count as a media message here.
        return slideDeck.getThumbnailSlide() != null;
    }

    @Override
    public boolean isRecording() {
        Attachment2 audio = slideDeck.getVoiceAttachment();
        // isRecording and isAudio split the same voice attachment by its voice-note flag, so when
        // that attachment exists, exactly one of them is true.
        return audio != null && audio.asAttachment().isVoiceNote();
    }

    @Override
    public boolean hasWaveform() {
        Attachment2 audio = slideDeck.getVoiceAttachment();
        return audio != null && !audio.asAttachment().getWaveValue().isEmpty();
    }

    @Override
    public boolean isAudio() {
        Attachment2 audio = slideDeck.getVoiceAttachment();
        return audio != null && !audio.asAttachment().isVoiceNote();
    }

    @Override
    public boolean isDocument() {
        // A document slide next to a thumbnail slide makes the message a media message rather than
        // a document.
        return hasDocument() && !isMediaMessage();
    }

    @Override
    public boolean hasAudio() {
        // True for voice notes and for other audio alike, unlike isRecording and isAudio.
        return slideDeck.getVoiceAttachment() != null;
    }

    @Override
    public boolean hasVideo() {
        // One matching slide is enough, so a deck with an image slide and a video slide answers
        // true to both hasVideo and hasImage.
        for (Slide slide : slideDeck.getSlides()) {
            if (slide.hasVideo()) return true;
        }
        return false;
    }

    @Override
    public boolean hasImage() {
        for (Slide slide : slideDeck.getSlides()) {
            if (slide.hasImage()) return true;
        }
        return false;
    }

    @Override
    public boolean hasDocument() {
        for (Slide slide : slideDeck.getSlides()) {
            if (slide.hasDocument()) return true;
        }
        return false;
    }

    @Override
    public boolean isMediaReady() {
        return !slideDeck.hasUndownloadedSlides();
    }

    @Override
    public boolean isMerged() {
        // Merged means text and at least one slide in the same message; a body alone or slides
        // alone does not count.
        return !TextUtils.isEmpty(getBody()) && !slideDeck.getSlides().isEmpty();
    }
}
