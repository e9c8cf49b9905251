package imagerender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import imageeditor.model.EditorElement;

import java.util.Collections;
import java.util.List;

/**
 * What an element tree draws into: the canvas, the matrix it has built so far, whether the user is
 * editing (pending edits shown) and the fade of the element being drawn.
 */
public class RendererContext {

    public final Context      context;
    public final Canvas       canvas;
    public final CanvasMatrix canvasMatrix;
    public final boolean      editing;

    public float               fade     = 1f;
    public List<EditorElement> children = Collections.emptyList();

    public RendererContext(@NonNull Context context, @NonNull Canvas canvas, boolean editing) {
        this.context      = context;
        this.canvas       = canvas;
        this.canvasMatrix = new CanvasMatrix(canvas);
        this.editing      = editing;
    }

    public void save() {
        canvasMatrix.save();
    }

    public void restore() {
        canvasMatrix.restore();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public void setChildren(@NonNull List<EditorElement> children) {
        this.children = children;
    }

    /**
     * The canvas's matrix kept alongside it, so renderers can map points with what is drawn.
     */
    public static final class CanvasMatrix {

        private final Canvas       canvas;
        private final Matrix       matrix = new Matrix();
        private final Matrix[]     stack  = new Matrix[32];
        private int                depth;

        CanvasMatrix(@NonNull Canvas canvas) {
            this.canvas = canvas;
        }

        public void save() {
            canvas.save();
            stack[depth++] = new Matrix(matrix);
        }

        public void restore() {
            canvas.restore();
            matrix.set(stack[--depth]);
        }

        public void concat(@NonNull Matrix other) {
            canvas.concat(other);
            matrix.preConcat(other);
        }

        public void mapPoints(float[] dst, float[] src) {
            matrix.mapPoints(dst, src);
        }

        public void copyTo(@NonNull Matrix target) {
            target.set(matrix);
        }
    }
}
