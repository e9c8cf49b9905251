/*
 * A numeric keypad laid out by hand: ten keys are inflated from one layout, digits 1 to 9 followed
 * by 0. onMeasure sizes every key to buttonSize and stores the left offset and any reduced
 * horizontal spacing. onLayout then reads those values, so layout depends on a preceding measure
 * pass. A key tap passes the key's label to the registered OnKeyClickListener.
 */
package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.R;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

public class PswLockRecyclerView extends ViewGroup {
    public Context context;
    public OnKeyClickListener itemClickListener;
    public InflaterProvider inflaterProvider;
    public int buttonSize;
    public int horizontalSpacing;
    public int verticalSpacing;
    public final int rowCount = 4;
    public final int columnCount = 3;
    public int leftOffset = 0;
    public int sideMargin = 0;
    public int topOffset = 0;
    public int extraOffset = 0;

    private void onDigitClick(TextView keyNum, View v) {
        if (itemClickListener != null) {
            // Forwards the key label, "1" to "9", and does nothing when no listener is set.
            itemClickListener.onKeyClick((String)keyNum.getText());
        }
    }

    private void onZeroClick(TextView keyNum, View v) {
        if (itemClickListener != null) {
            itemClickListener.onKeyClick((String)keyNum.getText());
        }
    }

    public interface OnKeyClickListener {
        void onKeyClick(String click);
    }

    public PswLockRecyclerView(Context context) {
        this(context, null);
    }

    public PswLockRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PswLockRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        buildKeypad();
    }

    public final void buildKeypad() {
        // Horizontal spacing starts at 25dp but may be permanently reduced by onMeasure on narrow
        // screens.
        buttonSize = (int) getResources().getDimension(R.dimen.psw_lock_button_size);
        horizontalSpacing = DensityUtil2.dp2px(25);
        verticalSpacing = DensityUtil2.dp2px(12);

        inflaterProvider = InflaterProvider.from(getContext());
        for (int digit = 1; digit < 10; digit++) {
            TextView keyNum = (TextView) inflaterProvider.getInflater().inflate(R.layout.psw_lock_key, this, false);
            keyNum.setText(""+digit);
            keyNum.setOnClickListener((v) -> {
                onDigitClick(keyNum, v);
            });
            addView(keyNum);
        }
        TextView zeroNum = (TextView) inflaterProvider.getInflater().inflate(R.layout.psw_lock_key, this, false);
        zeroNum.setText("0");
        zeroNum.setOnClickListener((v) -> {
            onZeroClick(zeroNum, v);
        });
        addView(zeroNum);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        // Start position of the keypad, set in onMeasure
        final int childLeft = this.leftOffset;
        final int childTop = this.topOffset;
        int curLeft = childLeft;
        int curTop = childTop;

        int row = 0;
        int col = 0;

        LogUtil.error("testonlayout", "layout ->"+count+" - "+childLeft + " - "+childTop);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            LogUtil.error("testonlayout", "layout child->"+i+" - " +child.getMeasuredWidth()+" - "+child.getMeasuredHeight());
            // The last key gets a row of its own, centred horizontally
            if (i == count -1) {
                row++;
                int left = (getMeasuredWidth() - buttonSize) / 2;
                curTop = childTop + row * (buttonSize + verticalSpacing);
                child.layout(left, curTop, left + buttonSize, curTop + buttonSize);
                continue;
            }
            // Three keys per row: for example, i = 4 gives column 1, row 1.
            col = i % 3;
            row = i / 3;

            // Each row restarts at leftOffset, and curTop moves down one key plus one gap at the
            // start of every row after the first.
            curLeft = col == 0 ? childLeft : curLeft;
            if (col == 0 && row > 0) {
                curTop += buttonSize + verticalSpacing;
            }
            child.layout(curLeft, curTop, curLeft + buttonSize, curTop + buttonSize);
            curLeft += buttonSize + horizontalSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i=0; i<getChildCount(); ++i) {
            final View child = getChildAt(i);
            //measure the child view
            measureChild(child, MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));

        }
        // For example, 200 px keys with 75 px spacing make 3 × 200 + 2 × 75 = 750. On a 1080 px
        // screen the difference is 330, so leftOffset becomes 165.
        int keypadWidth = buttonSize * columnCount + (columnCount-1) * horizontalSpacing;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int horizontalDiff = screenWidth - keypadWidth;
        LogUtil.error("testpswview", "get size horizontaldiff->"+horizontalDiff + " - " + keypadWidth+" - "+horizontalSpacing);
        // Centre the keypad, or shrink the spacing when it is wider than the screen
        if (horizontalDiff > 0) {
            this.leftOffset = horizontalDiff / 2;
            this.sideMargin = horizontalDiff / 2;
        } else if (horizontalDiff < 0) {
            // On a 700 px screen the spacing becomes (700 - 600) / 2 = 50. In this case leftOffset
            // is not changed.
            horizontalSpacing = (screenWidth-(columnCount*buttonSize)) / (columnCount - 1);
        }
        // Four rows and three gaps: for example, 200 px keys and 36 px gaps give 908. topOffset
        // stays 0, so the keypad starts at the top edge.
        int keypadHeight = buttonSize * rowCount + (rowCount-1) * verticalSpacing;
        LogUtil.error("testpswview", "get size number->"+buttonSize + " - " + horizontalSpacing + " - " + verticalSpacing);
        LogUtil.error("testpswview", "get size parent->"+getMeasuredWidth()+" - "+getMeasuredHeight());
        LogUtil.error("testpswview", "get size side->"+leftOffset + " - " + topOffset + " - " + sideMargin + " - " + extraOffset);
        // Reports the screen width and keypad height, regardless of the parent's specs.
        this.setMeasuredDimension(screenWidth, keypadHeight);
    }

    public void setOnItemClickListener(OnKeyClickListener listener) {
      itemClickListener = listener;
    };
}
