package com.beltadex.ant.components.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.shared.core.components.location.LocationItem;
import app.shared.core.util.concurrent.AsyncResult;

/**
 * The picture of a location sent in a conversation. No map service is available here, so the
 * picture is a plain card with the place's name and coordinates.
 */
public class SignalMapView extends FrameLayout {

    public SignalMapView(Context context) {
        super(context);
    }

    public SignalMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the location's picture; the result is set at once. */
    public AsyncResult<Bitmap> display(LocationItem location) {
        AsyncResult<Bitmap> result = new AsyncResult<>();
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        canvas.drawText(location.getTitle() == null ? "" : location.getTitle(), 16, 80, paint);
        canvas.drawText(location.getLatitude() + ", " + location.getLongitude(), 16, 130, paint);
        result.set(bitmap);
        return result;
    }
}
