package shared.ant.app.ui.media;

import android.graphics.Rect;

import shared.client.core.ui.touch.TouchRegion;

/**
 * The screen area of the media picker in a conversation.
 */
public class MediaSelection extends TouchRegion {

    public MediaSelection() {
        super(new Rect());
    }

    public void setRect(Rect rect) {
        getRect().set(rect);
    }
}
