/*
 * Draws a chat bubble for a file message, with an icon, a one-line name, a one-line description
 * and optional caption text below them. The constructors call initViews, which creates the child
 * views and fixes their dp sizes. setName, setDescription, setExpired and setContentText fill
 * those views, and updateDescription keeps descriptionWidth in step with the text. onMeasure sizes
 * the children and the bubble, and onLayoutContent places them using the same iconSize and spacing
 * values, so the pending, cancel and progress indicators share the icon's slot. Once expired, the
 * description shows a fixed string and setDescription ignores new text.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

public class DocumentItemView extends BaseTransmissionItemView{

    public ImageView iconView;
    public TextView nameView;
    public TextView descriptionView;
    public ConversationTextView contentView;

    // measure
    public int minWidth;
    public int iconSize;
    public int spacing3;
    public int textOffset;
    /**
     * Pixel width of the current description text plus its start padding, set only by
     * updateDescription; onMeasure uses it as an exact width, so it stays 0 until a description is
     * given.
     */
    public int descriptionWidth;
    /**
     * Height of one line from the description font's metrics (bottom minus top); the description
     * is measured to exactly this height, so it shows a single line.
     */
    public int descriptionLineHeight;

    public DocumentItemView(Context context) {
        this(context, null);
    }

    public DocumentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DocumentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Converted to pixels once here; measure and layout both read these fields, so changing
        // one moves both.
        minWidth = DensityUtil2.dp2px(150);
        iconSize = DensityUtil2.dp2px(32);
        spacing3 = DensityUtil2.dp2px(8);
        textOffset = DensityUtil2.dp2px(4);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setPadding(DensityUtil2.dp2px(2), 0, 0, 0);
        nameView.setTextColor(ThemeColors.getInstance().getColor(R.color.black));
        nameView.setSingleLine(true);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Zero-size params only satisfy addView; the real size comes from the exact specs in
        // onMeasure.
        nameView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        addView(nameView);

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descriptionView.setPadding(DensityUtil2.dp2px(2), 0, 0, 0);
        descriptionView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(descriptionView);

        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        addView(iconView);

        Paint.FontMetrics fontMetrics = descriptionView.getPaint().getFontMetrics();
        // Read after the 12dp text size is set, so the height matches the description font.
        descriptionLineHeight = (int) (fontMetrics.bottom - fontMetrics.top);
    }

    /**
     * Despite the parameter name, true shows the icon and false sets it GONE; onMeasure then skips
     * it, but layout still keeps its slot and the text column still starts after it.
     */
    public void setIconVisible(boolean isExpired) {
        LogUtil.error("testtransmissionitem","showIcon-----------------------"+isExpired);
        iconView.setVisibility(isExpired?VISIBLE:GONE);
    }

    @Override
    public Drawable getCancelDrawable() {
        return ThemeColors.getInstance().getDrawable(R.mipmap.message_bubble_file_fail_icon);
    }

    @Override
    public Drawable getPendingDrawable() {
        return ThemeColors.getInstance().getDrawable(R.mipmap.message_bubble_file_wait_icon);
    }

    @Override
    public int getProgressColor() {
        return ThemeColors.getInstance().getColor(R.color.dark_gray);
    }

    @Override
    public int getProgressPadding() {
        return DensityUtil2.dp2px(1);
    }

    @Override
    public int getProgressStrokeWidth() {
        return DensityUtil2.dp2px(1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 原始高度
        int totalHeight = getParentMeasureHeight();
        // When the inherited height is only the vertical padding, one extra spacing is added on
        // top of the one added below.
        if (totalHeight == getPaddingBottom() + getPaddingTop()) {
            totalHeight += spacing;
        }
        // 根布局Padding
        totalHeight += spacing;

        if(iconView.getVisibility()==VISIBLE)
            iconView.measure(
                    MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));


        descriptionView.measure(
                MeasureSpec.makeMeasureSpec(descriptionWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(descriptionLineHeight, MeasureSpec.EXACTLY));

        // Fixed height for the icon row: icon plus spacing3 above and below plus 3dp, whatever the
        // text heights are; with 32, 8 and 3 that is 32 + 16 + 3 = 51.
        totalHeight += iconSize + spacing3 * 2 + DensityUtil2.dp2px(3);

        int nameWidth = (int) (nameView.getPaint().measureText(nameView.getText(), 0, nameView.getText().length()) + nameView.getPaddingStart());
        // Caps the name so it, the icon and the gaps fit in contentWidth, and the middle ellipsis
        // shortens longer names; with contentWidth 300, spacing 10, icon 32 and spacing3 8 the cap
        // is 300 - 20 - 32 - 16 = 232.
        nameWidth = Math.min(nameWidth, contentWidth - spacing * 2 - iconSize - spacing3 * 2);

        nameView.measure(
                MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec);

        // All three indicators get the icon's exact size, matching the shared slot they are laid
        // out in.
        int progressSize = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE) {
            pendingIcon.measure(progressSize, progressSize);
        }
        if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE) {
            cancelIcon.measure(progressSize, progressSize);
        }
        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.measure(progressSize, progressSize);
        }

        // Wider text column plus icon and gaps, floored at minWidth minus two spacings; text 100
        // gives 100 + 20 + 32 + 16 = 168, which beats 150 - 20 = 130.
        int bodyWidth = Math.max(minWidth - spacing * 2, Math.max(nameView.getMeasuredWidth(), descriptionView.getMeasuredWidth()) + spacing * 2 + iconSize + spacing3 * 2);
        int realWidth = computeContentWidth3(bodyWidth);

        if (contentView != null && contentView.getVisibility() == VISIBLE) {
            // AT_MOST keeps the caption from widening the bubble beyond bodyWidth.
            contentView.measure(MeasureSpec.makeMeasureSpec(bodyWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            // 高度需要去除footer高度，footer会放到文本的右侧去
            totalHeight += contentView.getMeasuredHeight() - footerView.getMeasuredHeight();
            // 检测文本最后一行是否有多余的空间来放footer
            int lastLineWidth = (int) contentView.getLayout().getLineWidth(contentView.getLineCount() - 1);
            lastLineWidth += contentView.getPaddingStart() + contentView.getPaddingEnd();
            lastLineWidth += footerView.getMeasuredWidth();
            lastLineWidth += smallSpacing;
            // If the footer does not fit, it gets its own line, so its height less one spacing is
            // added back; e.g. 120 + 8 padding + 50 footer + 4 = 182, which exceeds 168.
            if (lastLineWidth > bodyWidth) {
                totalHeight += footerView.getMeasuredHeight() - spacing;
            }
        }

        setMeasuredDimension(realWidth, totalHeight);
    }

    /**
     * Widens to the sender, forward and quote widths, stores that as the max content width before
     * padding, then adds horizontal padding and two spacings; 168 with a sender of 200 stores 200
     * and returns 200 + padding + 20.
     */
    public final int computeContentWidth3(int width) {
        int senderWidth = getMeasuredSenderViewWidth();
        int forwardWidth = getMeasuredForwardViewWidth();
        int quoteWidth = getMeasuredQuoteViewWidth();
        width = Math.max(Math.max(Math.max(width, senderWidth), forwardWidth), quoteWidth);
        setMaxContentWidth(width);
        width += getPaddingStart() + getPaddingEnd();
        width += spacing * 2;
        return width;
    }

    @Override
    public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
        super.onLayoutContent(changed, left, top, right, bottom);
        int l, t, r, b;
        // The icon row starts spacing3 below the top, and the icon is inset by spacing plus
        // spacing3 from the left.
        t = top + spacing3;
        b = t + iconSize;
        l = left + spacing + spacing3;
        r = l + iconSize;

        if(iconView!=null && iconView.getVisibility()==VISIBLE)
            iconView.layout(l, t, r, b);

        l = r + spacing3;
        // The text column starts spacing3 after the icon, raised textOffset above the icon's top.
        t = t - textOffset;
        b = t + nameView.getMeasuredHeight();
        r = l + nameView.getMeasuredWidth();
        nameView.layout(l, t, r, b);

        // The description sits right under the name, in the same column.
        t = b;
        b = t + descriptionView.getMeasuredHeight();
        r = l + descriptionView.getMeasuredWidth();
        descriptionView.layout(l, t, r, b);

        // Reset to the icon's slot so the indicators cover the icon.
        t = top + spacing3;
        l = left + spacing + spacing3;
        if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE) {
            pendingIcon.layout(l, t, l + iconSize, t + iconSize);
        }
        if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE) {
            cancelIcon.layout(l, t, l + iconSize, t + iconSize);
        }
        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.layout(l, t, l + iconSize, t + iconSize);
        }

        if (contentView != null && contentView.getVisibility() == VISIBLE) {
            // The caption starts at spacing alone, left of the icon inset, spanning the body
            // width.
            l = left + spacing;
            // placed below the icon
            t = t + iconSize + DensityUtil2.dp2px(2);
            r = l + contentView.getMeasuredWidth();
            b = t + contentView.getMeasuredHeight();
            contentView.layout(l, t, r, b);
        }
    }

    /**
     * Null or empty text hides an existing caption but keeps it; the first real text creates it
     * with 4dp padding and shared text settings, and later calls reuse it.
     */
    public void setContentText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
            return;
        }

        if (contentView == null) {
            contentView = new ConversationTextView(getContext());
            setCommonTextInfos(contentView);
            int padding = DensityUtil2.dp2px(4);
            contentView.setPadding(padding, padding, padding, padding);
            addView(contentView);
        } else {
            contentView.setVisibility(VISIBLE);
        }
        contentView.setText(text);
    }

    public void setName(CharSequence name) {
        nameView.setText(name);
    }

    public void setDescription(CharSequence description) {
        // Once expired, new descriptions are dropped so the expired text stays.
        if (expired) {
            return;
        }
        updateDescription(description);
    }

    public final void updateDescription(CharSequence description) {
        descriptionView.setText(description);
        // Width comes from the given text over the view's text length; layout is requested only
        // when it changes, so same-width text just redraws.
        int measuredWidth = (int) (descriptionView.getPaint().measureText(description, 0, descriptionView.getText().length()) + descriptionView.getPaddingStart());
        if (measuredWidth != descriptionWidth) {
            descriptionWidth = measuredWidth;
            requestLayout();
        }
    }

    @Override
    public void setExpired(boolean expired) {
        super.setExpired(expired);
        LogUtil.error("testtransmissionitem","expired-----------------------"+expired);
        if (expired) {
            // Calls updateDescription directly, because setDescription returns early while expired
            // is true.
            updateDescription(getContext().getString(R.string.ConversationItem_file_expired));
            descriptionView.setActivated(false);
            iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.file_detal_failed));
            setIconVisible(true);
        } else {
            // This branch does not call setIconVisible, so the icon keeps whatever visibility it
            // had before.
            descriptionView.setActivated(true);
            iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.file_detal_normal));
        }

    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);
        // Read after the super call, so the color follows the direction just set.
        if (this.outgoing) {
            descriptionView.setTextColor(ThemeColors.getInstance().getColor(R.color.darkish_pink));
        } else {
            descriptionView.setTextColor(ThemeColors.getInstance().getColor(R.color.app_color_in_message_bubble_highlight));
        }
    }

}
