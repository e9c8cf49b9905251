/*
 * Bubble showing a message text with a 20 dp icon to its left and the base class's footer.
 * onMeasure decides whether the footer fits after the last text line or needs a line of its own,
 * and sizes the bubble to match. onLayoutContent centres the icon against the text. setFailedState
 * swaps the icon, the text colour and the footer's status text.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.ant.R;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.util.DensityUtil2;

public class DecryptFailedItemView extends BaseBubbleView {

    public TextView messageView;
    public ImageView iconView;
    public int iconSize;

    public DecryptFailedItemView(Context context) {
        this(context, null);
    }

    public DecryptFailedItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecryptFailedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DecryptFailedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public final void initViews(Context context) {
        iconSize = DensityUtil2.dp2px(20);

        // text
        messageView = new TextView(context);
        setCommonTextInfos(messageView);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        // A minimum height of iconSize keeps the text at least as tall as the icon, so the
        // centring offset used in layout is not negative.
        messageView.setMinHeight(iconSize);
        addView(messageView);

        // icon
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // calculate my size limit
        int heightLimit = getParentMeasureHeight();
        heightLimit += spacing * 2;
        int iconSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        iconView.measure(iconSpec, iconSpec);
        // Width the text may use: the content width minus five spacings and the icon.
        int messageSpaceSize = contentWidth - spacing * 5 - iconSize;
        messageView.measure(MeasureSpec.makeMeasureSpec(messageSpaceSize, MeasureSpec.AT_MOST),
                heightMeasureSpec);
        // Needs messageView measured first, because its Layout is built during measure. The result
        // is the width of the last text line plus the footer and a small gap.
        int w = (int) messageView.getLayout().getLineWidth(messageView.getLineCount() - 1) + messageView.getPaddingStart() + messageView.getPaddingEnd() + footerView.getMeasuredWidth() + smallSpacing;
        // For example, with messageSpaceSize 200 and spacing 10, a last line of 150, footer 60 and
        // smallSpacing 4 gives 214, which is over 210, so the footer wraps. A last line of 140
        // gives 204 and stays inline.
        if (w > messageSpaceSize + spacing) {// deliver footer line
            // The compound assignment converts the double sum back to int, dropping any fraction
            // from spacing * 1.5.
            heightLimit += messageView.getMeasuredHeight() + footerView.getMeasuredHeight() + spacing * 1.5;
            w = getPaddingStart() + getPaddingEnd() + spacing * 5 + iconSize + messageView.getMeasuredWidth();
        } else {
            heightLimit += messageView.getMeasuredHeight() + spacing * 2;
            // Inline case: the width holds the text and the footer side by side, and the height is
            // the text plus two spacings.
            w = getPaddingStart() + getPaddingEnd() + spacing * 4 + iconSize + messageView.getMeasuredWidth() + footerView.getMeasuredWidth() + smallSpacing;
        }

        setMeasuredDimension(w, heightLimit);
    }

    @Override
    public void onLayoutContent(boolean changed, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        super.onLayoutContent(changed, contentLeft, contentTop, contentRight, contentBottom);
        int x, y, l, r, t, b;

        // adjust y
        y = contentTop;
        y += spacing * 2;

        // layout icon
        x = contentLeft + spacing * 2;
        // Centres the icon vertically against the measured text height.
        t = y + (messageView.getMeasuredHeight() - iconView.getMeasuredHeight()) / 2;
        b = t + iconSize;
        l = x;
        r = x + iconSize;

        iconView.layout(l, t, r, b);

        // layout message
        l = x + iconSize + spacing;
        r = l + messageView.getMeasuredWidth();
        t = y;
        b = t + messageView.getMeasuredHeight();

        messageView.layout(l, t, r, b);

    }

    public void setFailedState(boolean failed) {
        // With true, the footer status text is hidden. With false, it shows the please_wait
        // string, and the icon and text colour are swapped.
        if (failed) {
            iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.icon_warn_ffr));
            messageView.setTextColor(ThemeColors.getInstance().getColor(R.color.text_message_color));
            footerView.statusText.setVisibility(GONE);
        } else {
            iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.icon_warn));
            messageView.setTextColor(ThemeColors.getInstance().getColor(R.color.red_EE6161));
            footerView.statusText.setText(R.string.please_wait);
            footerView.statusText.setVisibility(VISIBLE);
        }
    }

    public void setText(CharSequence text) {
        messageView.setText(text);
    }

}
