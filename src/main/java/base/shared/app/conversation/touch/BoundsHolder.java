package base.shared.app.conversation.touch;

import android.graphics.Rect;

import shared.client.core.ui.touch.TouchRegion;

/**
 * The screen area a bottom sheet covers in a conversation; the sheet moves its top edge as it
 * slides.
 */
public class BoundsHolder extends TouchRegion {

    public BoundsHolder(Rect bounds) {
        super(bounds);
    }
}
