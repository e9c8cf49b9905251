package utils.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the rows of a vertical list, and at its top.
 */
public class DefaultVerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int topSpacing;

    /** spacing below each row; topSpacing above the first one (pixels). */
    public DefaultVerticalItemDecoration(int spacing, int topSpacing) {
        this.spacing    = spacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state)
    {
        outRect.top    = parent.getChildAdapterPosition(view) == 0 ? topSpacing : 0;
        outRect.bottom = spacing;
    }
}
