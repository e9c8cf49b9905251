package com.beltadex.ant.chatfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import imageeditor.model.ControlPoint;
import imageeditor.model.CropThumbRenderer;
import imageeditor.model.EditorElement;
import imagerender.RendererContext;

/**
 * The image editor's model: an element tree whose edits are committed into the base
 * matrix, crop handles found by a tap once drawn, and the tree kept across a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorModelTest {

    @Test
    public void cropHandleIsHitWhereDrawnAndTheTreeSurvivesAParcel() {
        EditorElement root = new EditorElement((imageeditor.Renderer) null);
        EditorElement handle = new EditorElement(new CropThumbRenderer(ControlPoint.TOP_LEFT, UUID.randomUUID()), 1);
        root.addChild(handle);

        // an edit (a move by 100, 50) is committed into the element's base matrix
        handle.getPendingMatrix().setTranslate(100, 50);
        handle.commitPending();
        assertTrue(handle.getPendingMatrix().isIdentity());
        float[] values = new float[9];
        handle.getBaseMatrix().getValues(values);
        assertEquals(100f, values[Matrix.MTRANS_X], 0f);
        assertEquals(50f, values[Matrix.MTRANS_Y], 0f);

        // drawn once, the handle is found by a tap on its center and missed outside its radius
        root.draw(new RendererContext(RuntimeEnvironment.getApplication(),
                new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), false));
        Matrix inverse = new Matrix();
        assertSame(handle, root.findRenderableAt(100, 50, new Matrix(), inverse));
        assertNull(root.findRenderableAt(300, 300, new Matrix(), inverse));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(root, 0);
        parcel.setDataPosition(0);
        EditorElement copy = parcel.readParcelable(EditorElement.class.getClassLoader());
        parcel.recycle();
        assertEquals(root.getUuid(), copy.getUuid());
        assertEquals(1, copy.getChildCount());
        CropThumbRenderer renderer = (CropThumbRenderer) copy.getChild(0).getRenderer();
        assertEquals(ControlPoint.TOP_LEFT, renderer.getControlPoint());
        assertEquals(handle.getBaseMatrix(), copy.getChild(0).getBaseMatrix());
    }
}
