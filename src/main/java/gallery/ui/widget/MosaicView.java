/*
 * Shows an image and lets the user paint strokes over it, and wherever a stroke lies a pixelated
 * copy of the image shows through. Setting an image builds that pixelated copy in mosaicBitmap,
 * and each layout pass rescales it to the rectangle the image fills on screen. onDraw paints the
 * strokes into a layer, then draws the mosaic with SRC_IN, so the mosaic stays only under stroke
 * pixels. getImageBitmap repeats that compositing at the image's own size, and detectFaces takes
 * that result, blurs each face found in it and shows the blurred picture.
 */
package gallery.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.beltadex.ant.ApplicationContext;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.beltadex.ant.mms.AvatarCacheFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class MosaicView extends AppCompatImageView {
    public Bitmap mosaicBitmap;
    public ArrayList<MosaicStroke> strokes;
    public PorterDuffXfermode xfermode;
    /**
     * The stroke that touch moves extend. It is created on ACTION_DOWN and also appended to
     * strokes, so both refer to the same object.
     */
    public MosaicStroke currentStroke;
    /**
     * Where the image sits in view coordinates, refreshed on each layout. Strokes are recorded in
     * the same view coordinates.
     */
    public RectF bitmapRect;
    /**
     * Ratio of the image's own width to the on-screen mosaic width. getImageBitmap sets it just
     * before drawMosaic reads it.
     */
    public float scale;
    public Paint paint;
    /**
     * End point of the last segment added to the current stroke, in view coordinates.
     */
    public float lastX;
    public float lastY;
    public final float brushSize = 10.0F;
    public boolean faceDetectEnabled;
    public FaceDetector faceDetector;
    public FaceDetector.Face[] faces;
    public int maxFaces = 1000;
    public int faceCount;
    public float eyesDistance;
    public int bitmapWidth;
    public int bitmapHeight;

    public MosaicView(Context context) {
        super(context);
        this.initPaint();
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    public MosaicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint();
    }

    /**
     * Reads the scale (indices 0 and 4) and translation (indices 2 and 5) from the image matrix,
     * adds the padding, and clamps the result to the view. For example, a 1000x800 image at scale
     * 0.5 with translation (0, 100) gives the rect 0, 100, 500, 500. With no drawable it returns
     * an empty rect.
     */
    private RectF getBitmapRect() {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return new RectF();
        } else {
            float[] v = new float[9];
            this.getImageMatrix().getValues(v);
            float scaleX = v[0];
            float scaleY = v[4];
            float transX = v[2] + (float)this.getPaddingLeft();
            float transY = v[5] + (float)this.getPaddingTop();
            int origW = drawable.getIntrinsicWidth();
            int origH = drawable.getIntrinsicHeight();
            int widthW = Math.round((float)origW * scaleX);
            int widthH = Math.round((float)origH * scaleY);
            float left = Math.max(transX, 0.0F);
            float top = Math.max(transY, 0.0F);
            float right = Math.min(left + (float)widthW, (float)this.getWidth());
            float bottom = Math.min(top + (float)widthH, (float)this.getHeight());
            return new RectF(left, top, right, bottom);
        }
    }

    /**
     * Returns a mutable RGB_565 copy of the shown image with the mosaic strokes burned in at full
     * image resolution. If the drawable is not a BitmapDrawable, it starts from a blank bitmap the
     * size of the view.
     */
    public Bitmap getImageBitmap() {
        Bitmap bitmap;
        if (this.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)this.getDrawable()).getBitmap().copy(Bitmap.Config.RGB_565, true);
        } else {
            bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
        }

        if (this.strokes != null && !this.strokes.isEmpty()) {
            // The mosaic has the on-screen size, so scaling the canvas up maps view coordinates
            // onto image pixels. A 2000 px wide image shown 500 px wide gives a scale of 4.
            this.scale = (float)bitmap.getWidth() / (float)this.mosaicBitmap.getWidth();
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            canvas.scale(this.scale, this.scale);
            this.drawMosaic(canvas);
            canvas.restore();
        }

        return bitmap;
    }

    /**
     * Uses the same layer and SRC_IN compositing as onDraw, but the layer bounds are divided by
     * scale because the canvas has already been scaled up.
     */
    public final int drawMosaic(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int saveCount = canvas.saveLayer(0.0F, 0.0F, (float)w / this.scale, (float)h / this.scale, (Paint)null, 31);
        canvas.save();
        // Strokes and mosaic are in view coordinates. Shifting by the rect's top-left corner puts
        // the image's corner at the bitmap's origin.
        canvas.translate(-this.bitmapRect.left, -this.bitmapRect.top);
        Iterator iterator = this.strokes.iterator();

        while(iterator.hasNext()) {
            MosaicStroke stroke = (MosaicStroke)iterator.next();
            stroke.draw(canvas);
        }

        this.paint.setXfermode(this.xfermode);
        canvas.drawBitmap(this.mosaicBitmap, this.bitmapRect.left, this.bitmapRect.top, this.paint);
        canvas.restore();
        // The paint is shared with stroke drawing, so it must lose SRC_IN before the next strokes
        // are painted.
        this.paint.setXfermode(null);
        return saveCount;
    }

    /**
     * The round cap and join with width 32 set the brush used by every stroke, and they also
     * create the empty stroke list and the SRC_IN mode.
     */
    public final void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeWidth((float)32);
        this.strokes = new ArrayList();
        this.bitmapRect = new RectF();
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.strokes.isEmpty() && this.mosaicBitmap != null) {
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            this.paint.setStrokeWidth((float)32);
            // Strokes go into a fresh layer so that SRC_IN keeps mosaic pixels only where strokes
            // are, not where the image underneath is.
            int count = canvas.saveLayer(0.0F, 0.0F, (float)canvas.getWidth(), (float)canvas.getHeight(), (Paint)null, 31);
            // Clipping to the image rect hides any stroke parts drawn outside the picture.
            canvas.clipRect(this.bitmapRect);
            Iterator iterator = this.strokes.iterator();

            while(iterator.hasNext()) {
                MosaicStroke s = (MosaicStroke)iterator.next();
                s.draw(canvas);
            }

            this.paint.setXfermode(this.xfermode);
            canvas.drawBitmap(this.mosaicBitmap, this.bitmapRect.left, this.bitmapRect.top, this.paint);
            this.paint.setXfermode(null);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rescales the mosaic to the on-screen image size. A 1000x800 mosaic shown in a 500x400
        // rect becomes 500x400. Later layouts with the same rect give ratios of 1.
        if (this.mosaicBitmap != null) {
            this.bitmapRect = this.getBitmapRect();
            Matrix mapMatrix = new Matrix();
            mapMatrix.setTranslate(this.bitmapRect.left, this.bitmapRect.top);
            float ratioX = (this.bitmapRect.right - this.bitmapRect.left) / (float)this.mosaicBitmap.getWidth();
            float ratioY = (this.bitmapRect.bottom - this.bitmapRect.top) / (float)this.mosaicBitmap.getHeight();
            mapMatrix.postScale(ratioX, ratioY);
            this.mosaicBitmap = Bitmap.createBitmap(this.mosaicBitmap, 0, 0, this.mosaicBitmap.getWidth(), this.mosaicBitmap.getHeight(), mapMatrix, true);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view gets the whole gesture, including the moves and the
        // final up.
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            float startX = event.getX();
            float startY = event.getY();
            this.currentStroke = this.new MosaicStroke();
            this.currentStroke.start(startX, startY);
            this.strokes.add(this.currentStroke);
            this.invalidate();
            this.lastX = startX;
            this.lastY = startY;
            break;
        case MotionEvent.ACTION_UP:
            // Only taps that had no move get extra work in finish.
            this.currentStroke.finish();
            break;
        case MotionEvent.ACTION_MOVE:
            float newX = event.getX();
            float newY = event.getY();
            // Moves of 5 px or less on both axes add no segment yet. lastX and lastY keep the last
            // segment's end, so slow moves add up until they pass 5 px.
            if (Math.abs(newX - this.lastX) > 5.0F || Math.abs(newY - this.lastY) > 5.0F) {
                this.currentStroke.extend(this.lastX, this.lastY, newX, newY);
                this.invalidate();
                this.lastX = newX;
                this.lastY = newY;
            }
        }

        return true;
    }

    public void detectFaces() {
// Runs asynchronously. The composed image is loaded with a 1000x1000 override, and the result
// arrives in onResourceReady.
AvatarCacheFactory.with(ApplicationContext.getInstance()).asBitmap().override(1000,1000).load(getImageBitmap()).into(new SimpleTarget <Bitmap>() {
    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition <? super Bitmap> transition) {
        // FaceDetector needs an RGB_565 bitmap. The ARGB_8888 copy is only the input for the blur.
        Bitmap bitmap1 = resource.copy(Bitmap.Config.RGB_565, true);
        Bitmap bitmap2 = bitmap1.copy(Bitmap.Config.ARGB_8888, true);


        bitmapWidth = bitmap1.getWidth();
        bitmapHeight = bitmap1.getHeight();

        if (bitmapWidth % 2 != 0) {//odd bitmapWidth can not working fine
            Bitmap newBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmapWidth - 1, bitmapHeight);
            bitmap1.recycle();
            bitmap1 = newBitmap;
            bitmapWidth--;
        }

        faces = new FaceDetector.Face[maxFaces];
        faceDetector = new FaceDetector(bitmapWidth, bitmapHeight, maxFaces);
        // findFaces fills only the first faceCount slots of faces, and the loop below reads just
        // those.
        faceCount = faceDetector.findFaces(bitmap1, faces);

        Log.i("MosaicView","numberOfFaceDetected is " + faceCount);
        Canvas canvas = new Canvas(bitmap1);
        // The blur radius grows with width: a 1000 px wide bitmap gives 50.
        Bitmap radialBlurImage = gallery.util.BitmapEffects.fastBlur(bitmap2, bitmap1.getWidth() / 20, true);


        // Each face region is the midpoint ±1.5 × eyesDistance, cut to the picture's edges. With
        // eyesDistance 40 and midpoint x 200, that covers x 140 to 260. The blurred pixels are
        // copied back onto the same spot.
        for (int count = 0; count < faceCount; count++) {
            // Eyes Point
            FaceDetector.Face face = faces[count];
            PointF myMidPoint = new PointF();

            face.getMidPoint(myMidPoint);
            eyesDistance = face.eyesDistance();

            System.out.println(
                    " myMidPoint x:" + (int)(myMidPoint.x - eyesDistance - eyesDistance / 2) +
                            " y:" + (int)(myMidPoint.y - eyesDistance - eyesDistance / 2) +
                            " w" + (int)(myMidPoint.x + eyesDistance + eyesDistance / 2)+
                            " h" + (int)(myMidPoint.y + eyesDistance + eyesDistance / 2));


            int left = Math.max(0, (int)(myMidPoint.x - eyesDistance - eyesDistance / 2));
            int top = Math.max(0, (int)(myMidPoint.y - eyesDistance - eyesDistance / 2));
            int right = Math.min(bitmap1.getWidth(), (int)(myMidPoint.x + eyesDistance + eyesDistance / 2));
            int bottom = Math.min(bitmap1.getHeight(), (int)(myMidPoint.y + eyesDistance + eyesDistance / 2));
            // Cuts the blurred patch out at the same bounds so it lands exactly over the face when
            // drawn at left and top.
            Bitmap subBitmap = Bitmap.createBitmap(radialBlurImage, left, top, right - left, bottom - top);

            canvas.drawBitmap(subBitmap, left, top, paint);
            subBitmap.recycle();
        }

        MosaicView.super.setImageBitmap(bitmap1);
    }
});


    }

    /**
     * Builds the mosaic from the given bitmap. It runs on every BitmapDrawable or bitmap set on
     * the view.
     */
    public final void pixelate(Bitmap bitmap) {
        // The argument grows with image width. A 1000 px wide image gives 10; an image under 100
        // px wide gives 0. A null bitmap (the view cleared) leaves no mosaic.
        this.mosaicBitmap = bitmap == null ? null : gallery.util.BitmapEffects.pixelate(bitmap, bitmap.getWidth() / 100);
        // The new mosaic has the image's size; a layout pass scales it to the on-screen rect, even
        // when the new image has the old one's size and the view would not lay out again.
        this.requestLayout();
    }

    /**
     * Turning detection on starts detectFaces; turning it off only requests a redraw.
     */
    public void setFaceDetect(boolean enable) {
        this.faceDetectEnabled = enable;
        if (enable)
            this.detectFaces();
        else
            invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.pixelate(bitmap);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Other drawable types leave mosaicBitmap as it was.
        if (drawable != null && drawable instanceof BitmapDrawable)
            this.pixelate(((BitmapDrawable)drawable).getBitmap());
    }

    /**
     * One brush stroke held as a Path in view coordinates. Every stroke draws with the view's
     * shared paint.
     */
    public class MosaicStroke {
        public Path path;
        public float startX;
        public float startY;
        public boolean curved;

        public MosaicStroke() {
            this.path = new Path();
        }

        public void draw(Canvas canvas) {
            if (this.path != null) {
                canvas.drawPath(this.path, MosaicView.this.paint);
            }

        }

        public void start(float startX, float startY) {
            this.startX = startX;
            this.startY = startY;
            this.path.moveTo(startX, startY);
        }

        /**
         * Uses the previous point as the quadratic control point and ends the curve at the new
         * point.
         */
        public void extend(float lastX, float lastY, float newX, float newY) {
            this.curved = true;
            this.path.quadTo(lastX, lastY, newX, newY);
        }

        public void finish() {
            if (!this.curved) {
                // A tap with no move would leave an empty path. This 0.1 px line lets the round 32
                // px cap draw a dot.
                this.path.lineTo(this.startX, this.startY + 0.1F);
                MosaicView.this.invalidate();
            }
        }
    }
}
