package com.beltadex.ant.events;

import com.beltadex.ant.database.model.MessageRecord;

/** The user chose to reply to a message of the conversation. */
public class HandleReplyEvent {

    public final MessageRecord messageRecord;
    public final boolean showKeyboard;

    public HandleReplyEvent(MessageRecord messageRecord, boolean showKeyboard) {
        this.messageRecord = messageRecord;
        this.showKeyboard = showKeyboard;
    }
}
