package com.beltadex.ant.events;

import com.beltadex.ant.database.model.MessageRecord;

/**
 * The user chose to reply to a message; the conversation puts it into the composer as a quote.
 */
public class ReplyMessageEvent {

    public final MessageRecord messageRecord;

    public ReplyMessageEvent(MessageRecord messageRecord) {
        this.messageRecord = messageRecord;
    }
}
