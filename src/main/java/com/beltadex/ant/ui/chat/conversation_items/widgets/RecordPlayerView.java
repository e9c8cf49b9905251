/*
 * Draws a 22 dp square voice-message icon that animates while playing. setOutgoing picks the idle
 * bitmap for the message direction and should run before start() and the first draw, because both
 * use idleBitmap. start() fills shared frame arrays and calls advanceFrame, which posts a redraw
 * 200 ms later. Each onDraw while playing draws the current frame and calls advanceFrame again, so
 * the redraws keep going in a loop. stop() clears playing and resets the frame, so the next draw
 * shows the idle image and posts nothing more.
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

public class RecordPlayerView extends View {

    /**
     * Static, so every instance shares them. Each holds three frames: two loaded lazily in
     * start(), with slot 2 as the idle image.
     */
    public static Bitmap[] outgoingFrames;
    public static Bitmap[] incomingFrames;

    public Paint paint;
    public int viewSize = DensityUtil2.dp2px(22.0f);
    /**
     * Always 0, 1 or 2, and used as an index into the frame arrays.
     */
    public int frameIndex;
    public boolean playing;
    public Bitmap idleBitmap;
    public boolean outgoing;
    /**
     * Kept in a field so removeCallbacks gets the same Runnable instance that postDelayed queued
     * earlier.
     */
    private final Runnable redraw = this::invalidate;

    public RecordPlayerView(Context context) {
        this(context,null);
    }

    public RecordPlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecordPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs,defStyleAttr,0);
    }

    public RecordPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint=new Paint();

    }

    /**
     * Cycles 0→1→2→0. For example, 2 becomes min(3, 3) = 3, which wraps to 0. Each call schedules
     * a redraw 200 ms later, in place of one still pending, so only one redraw loop runs.
     */
    public final void advanceFrame(){
        frameIndex = Math.min(3,frameIndex+1);
        frameIndex = frameIndex==3?0:frameIndex;
        removeCallbacks(redraw);
        postDelayed(redraw, 200);
    }

    public void start(){
        if(playing)
            return;
        playing = true;
        if(outgoing){
            // The two animation frames are loaded only the first time any view of this direction
            // starts, then reused.
            if(outgoingFrames==null){
                // outgoing animation frames; the last frame is the idle image
                outgoingFrames = new Bitmap[3];
                outgoingFrames[0] = ((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.record_playing_outgoing_1)).getBitmap();
                outgoingFrames[1] = ((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.record_playing_outgoing_2)).getBitmap();
            }
            // Rewritten on every start with this view's idle image, which then serves all outgoing
            // views.
            outgoingFrames[2] = idleBitmap;
        }else {
            if(incomingFrames==null){
                // incoming animation frames; the last frame is the idle image
                incomingFrames = new Bitmap[3];
                incomingFrames[0] = ((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.record_playing_incoming_1)).getBitmap();
                incomingFrames[1] = ((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.record_playing_incoming_2)).getBitmap();
            }
            incomingFrames[2] = idleBitmap;
        }
        // From frameIndex 0 this moves to 1 and posts the first redraw. The draws then show frames
        // 1, 2, 0, 1, and so on, 200 ms apart.
        advanceFrame();
    }

    public void stop(){
        if(!playing)
            return;

        playing = false;
        // Reset so the next start() runs through the same frame order again.
        frameIndex = 0;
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
            canvas.drawBitmap(outgoing?outgoingFrames[frameIndex]:incomingFrames[frameIndex],0,0,paint);
            // Schedules the next frame, which keeps the loop going for as long as playing stays
            // true.
            advanceFrame();
        }else { // 暂停中
            canvas.drawBitmap(idleBitmap,0,0,paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewSize,viewSize);
    }

    public void setOutgoing(boolean out){
        this.outgoing = out;
        // The outgoing or incoming idle image is used both when stopped and as the last animation
        // frame.
        if(out){ // i am owner
            idleBitmap= ((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.record_idle_outgoing)).getBitmap();
        }else {
            idleBitmap= ((BitmapDrawable)ThemeColors.getInstance().getDrawable(R.drawable.record_idle_incoming)).getBitmap();
        }
        invalidate();
    }
}
