// Stand-in for com.google.android.gms.maps.MapView (Google Maps, not runnable here): an empty area with the map's lifecycle calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Takes the place of the map; it shows nothing and follows the lifecycle calls.
 */
public class MapView extends FrameLayout {

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }
}
