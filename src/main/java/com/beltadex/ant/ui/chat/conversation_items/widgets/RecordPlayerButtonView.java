/*
 * Draws a fixed 32 dp square play/pause button for a voice message. The playing flag picks the
 * bitmap: play() and stop() flip the flag and request a redraw, and onDraw fetches the pause image
 * while playing and the play image otherwise, drawing it unscaled at the top-left corner.
 */
package com.beltadex.ant.ui.chat.conversation_items.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.beltadex.ant.R;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

public class RecordPlayerButtonView extends View {
    public Paint paint;
    /**
     * Converted from dp to pixels once per instance, and used by onMeasure for both width and
     * height.
     */
    public int viewSize = DensityUtil2.dp2px(32.0f);
    public boolean playing;
    public boolean outgoing;
    public Bitmap currentBitmap;

    public RecordPlayerButtonView(Context context) {
        this(context,null);
    }

    public RecordPlayerButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecordPlayerButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs,defStyleAttr,0);
    }

    public RecordPlayerButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint=new Paint();

    }

    public void play(){
        // Repeated play() or stop() calls leave the state unchanged and skip the redraw.
        if(playing)
            return;
        playing = true;
        invalidate();
    }

    public void stop(){
        if(!playing)
            return;

        playing = false;
        invalidate();
    }

    public int getViewSize(){
        return viewSize;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.error("testrecordplayer","detached from window.......");

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(playing){  // 播放中
            // The bitmap is fetched from the theme on every draw, so both images depend only on
            // the current theme. The cast requires the drawable to be a BitmapDrawable, or Java
            // throws ClassCastException.
            currentBitmap=((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.smallrecordpauseshapebg)).getBitmap();
        }else { // 暂停中
            currentBitmap=((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.smallrecordplayshapebg)).getBitmap();
        }

        canvas.drawBitmap(currentBitmap,0,0,paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view always asks for a viewSize by
        // viewSize square.
        setMeasuredDimension(viewSize,viewSize);
    }

    public void setOutgoing(boolean out){
        this.outgoing = out;
        // Sets the play image, but onDraw picks the bitmap again from playing on the next draw.
        currentBitmap=((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.smallrecordplayshapebg)).getBitmap();
        invalidate();
    }
}
