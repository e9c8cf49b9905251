package imageeditor;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import imagerender.RendererContext;

/**
 * Draws one editor element's content. prepare runs on every draw pass; hitTest is in the
 * element's local coordinates.
 */
public interface Renderer extends Parcelable {

    void prepare(@NonNull RendererContext renderContext);

    boolean hitTest(float x, float y);
}
