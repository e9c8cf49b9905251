package com.beltadex.ant.events;

import com.beltadex.ant.database.model.MessageRecord;

/** The user chose to edit one of their messages in the conversation. */
public class HandleEditEvent {

    public final MessageRecord messageRecord;
    public final boolean showKeyboard;

    public HandleEditEvent(MessageRecord messageRecord, boolean showKeyboard) {
        this.messageRecord = messageRecord;
        this.showKeyboard = showKeyboard;
    }
}
