package utils.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line under every row of a vertical list but the last, indented by leftInset and
 * rightInset pixels (e.g. to start after the avatar).
 */
public class DefaultVerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final int leftInset;
    private final int rightInset;
    private final Paint paint = new Paint();

    public DefaultVerticalItemDecoration(int leftInset, int rightInset) {
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        paint.setColor(0x1F000000);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft() + leftInset, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight() - rightInset, child.getBottom() + 1, paint);
        }
    }
}
