package shared.client.core.ui.touch;

import android.graphics.Rect;

/**
 * An area of the screen, in window coordinates, whose touches are handled apart (the editor, the
 * input panel). The rectangle is updated in place when the layout changes.
 */
public class TouchRegion {

    private final Rect rect;

    public TouchRegion(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
