/*
 * Keeps a one-pixel gap below each row and paints a line in it, skipping the last row.
 * getItemOffsets reserves the gap and onDraw fills it, and both ask isLast, so a row never gets a
 * gap without a line or a line without a gap.
 */
package utils.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin divider lines between the rows of a letter-sorted user list (none below the last row).
 */
public class LetterSortedUserListItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public LetterSortedUserListItemDecoration() {
        paint.setColor(Color.parseColor("#FFE5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a bottom offset of 1 pixel and position 4 gets 0.
        outRect.set(0, 0, 0, isLast(parent, position) ? 0 : 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(parent, parent.getChildAdapterPosition(child))) continue;
            float top = child.getBottom();
            // The line is drawn in the gap that getItemOffsets reserved, from the child's bottom
            // down one pixel, across the list's width inside its padding.
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1, paint);
        }
    }

    private static boolean isLast(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A row with no adapter position, or a list with no adapter, counts as last, so it gets
        // neither a gap nor a line.
        return position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1;
    }
}
