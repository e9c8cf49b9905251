package com.beltadex.ant.events;

import android.content.Intent;

/**
 * Open the album preview of a conversation's media with the given intent.
 */
public class PreviewChatAlbumEvent {

    public final Intent intent;

    public PreviewChatAlbumEvent(Intent intent) {
        this.intent = intent;
    }
}
