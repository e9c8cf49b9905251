/*
 * Draws a column of index letters, each in an equal slice of the view's height, and maps a touch's
 * y position to one of them. The attach methods store a scroller for a ListView or a RecyclerView,
 * along with the hint view and the listener. When a touch lands on a new letter, onLetterTouched
 * updates the hint, scrolls through the scroller and reports the row it reached. touchedIndex is
 * shared by touch handling and drawing, and is reset to -1 on release or when the letters change.
 */
package com.beltadex.ant.ui.view.letterView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ui.view.letterView.adapter.RecycleViewBaseAdapter;

import org.whispersystems.signalservice.internal.push.LetterBaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The index letters of a sorted list, top to bottom along the list's edge. Touching or sliding
 * over a letter scrolls the attached list to that letter's first row, shows the letter in the hint
 * view, and tells the listener; letting go hides the hint.
 */
public class ZzLetterSideBar extends View {

    private final Paint        paint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();

    /**
     * -1 means no letter is under the finger, so onDraw highlights none.
     */
    private int                   touchedIndex = -1;
    private TextView              hintView;
    private LetterSideBarListener listener;
    private LetterScroller        scroller;

    public ZzLetterSideBar(Context context) {
        this(context, null);
    }

    public ZzLetterSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzLetterSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /** The letters to show, in order. */
    public void setLetters(List<String> letters) {
        this.letters.clear();
        if (letters != null) this.letters.addAll(letters);
        // The old index could point past the end of the new letters, so the highlight is cleared.
        touchedIndex = -1;
        invalidate();
    }

    /** Joins the side bar to a list whose adapter's rows hold LetterBaseBean items. */
    public void attach(ListView listView, ListAdapter adapter, TextView hintView, LetterSideBarListener listener) {
        this.hintView = hintView;
        this.listener = listener;
        // Finds the first LetterBaseBean row whose letter matches, ignoring case, by a linear
        // search; it returns the adapter index, not the list position.
        this.scroller = letter -> {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof LetterBaseBean && letter.equalsIgnoreCase(((LetterBaseBean) item).getLetter())) {
                    // setSelection counts header rows; with 2 headers, adapter item 5 is list row
                    // 7.
                    listView.setSelection(i + listView.getHeaderViewsCount());
                    return i;
                }
            }
            return -1;
        };
    }

    /** Joins the side bar to a list that finds a letter's first row through its adapter. */
    public void attach(RecyclerView recyclerView, RecycleViewBaseAdapter<?, ?> adapter, TextView hintView, LetterSideBarListener listener) {
        this.hintView = hintView;
        this.listener = listener;
        this.scroller = letter -> {
            // Only the first char is passed; the base adapter returns -1 here, so nothing scrolls
            // unless a subclass overrides getPositionForLetter.
            int position = adapter.getPositionForLetter(letter.charAt(0));
            if (position >= 0) {
                // An offset of 0 puts the row at the top; scrollToPosition only brings it into
                // view.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    recyclerView.scrollToPosition(position);
                }
            }
            return position;
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) return;
        // A 520 px bar with 26 letters gives 20 px rows.
        float rowHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#FF2F6BFF") : Color.parseColor("#FF666666"));
            // drawText takes a baseline, so half of ascent plus descent is subtracted to centre
            // the glyphs on the row's middle.
            float y = rowHeight * i + rowHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // On a 520 px bar with 26 letters, y = 130 gives index 6; clamping keeps a finger
                // dragged past either end on the first or last letter.
                int index = (int) (event.getY() / getHeight() * letters.size());
                index = Math.max(0, Math.min(letters.size() - 1, index));
                // A move within the same row neither scrolls nor notifies.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    onLetterTouched(letters.get(index));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so the hint doesn't stay shown when a parent takes
                // the gesture.
                touchedIndex = -1;
                if (hintView != null) hintView.setVisibility(View.GONE);
                if (listener != null) listener.onTouchUp();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onLetterTouched(String letter) {
        if (hintView != null) {
            hintView.setText(letter);
            hintView.setVisibility(View.VISIBLE);
        }
        // With no attached list, -1 is reported.
        int position = scroller == null ? -1 : scroller.scrollTo(letter);
        if (listener != null) listener.onLetterChanged(letter, position);
    }

    private interface LetterScroller {
        /** Scrolls the list to the letter's first row and returns that row, or -1. */
        int scrollTo(String letter);
    }
}
