package com.beltadex.ant.events;

import com.beltadex.ant.attachments.AttachmentId;

/**
 * Speech-to-text state of a voice attachment: 1 = converting, 2 = failed or cancelled,
 * 3 = the text arrived.
 */
public class SwitchStickerSpeechStateEvent {

    public final int state;
    public final AttachmentId attachmentId;

    public SwitchStickerSpeechStateEvent(int state, AttachmentId attachmentId) {
        this.state = state;
        this.attachmentId = attachmentId;
    }
}
