// Stand-in for chrisbanes PhotoView (not served by the registry): an ImageView that can be turned; no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotationTo(float rotationDegree) {
        setRotation(rotationDegree);
    }
}
