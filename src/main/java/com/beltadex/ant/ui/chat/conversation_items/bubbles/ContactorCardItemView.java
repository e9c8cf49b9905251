/*
 * Bubble that shows a contact card: an avatar on the left, a name to its right, and a fixed
 * originator label one pixel below the name. initViews builds the three children once, from the
 * constructor. onMeasure sizes them and works out a width of at least cardWidth, widened to fit
 * the base class's sender, forward and quote widths. onLayoutContent places the children using the
 * same spacing and spacing2 offsets, so the two methods must change together.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.recipients.Recipient;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.util.DensityUtil2;

public class ContactorCardItemView extends BaseBubbleView {

    public AvatarImageView avatarView;
    public TextView nameView;
    public TextView labelView;


    public int cardWidth;
    public int avatarSize;
    public int spacing2;

    public ContactorCardItemView(Context context) {
        this(context, null);
    }

    public ContactorCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactorCardItemView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ContactorCardItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context);
    }

    /**
     * Takes the largest of the given width and the base view's measured sender, forward and quote
     * widths, and stores it as the max content width. The returned total adds padding and two
     * spacings. For example, widths 400, 300, 0 and 450, padding 10+10 and spacing 12 give 450 +
     * 20 + 24 = 494.
     */
    public final int measureContentWidth(int width){
        int max = Math.max(width, super.getMeasuredSenderViewWidth());
        max = Math.max(max, super.getMeasuredForwardViewWidth());
        max = Math.max(max, super.getMeasuredQuoteViewWidth());
        setMaxContentWidth(max);
        return max + getPaddingStart() + getPaddingEnd() + spacing * 2;
    }

    public final void initViews(Context context) {
        cardWidth = DensityUtil2.dp2px(180);
        avatarSize = DensityUtil2.dp2px(40);
        spacing2 = DensityUtil2.dp2px(8);
        // name
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setPadding(DensityUtil2.dp2px(2), 0, DensityUtil2.dp2px(4), 0);
        nameView.setTextColor(ThemeColors.getInstance().getColor(R.color.text_secondary_color));
        nameView.setSingleLine(true);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        // label
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        labelView.setPadding(DensityUtil2.dp2px(2), 0, 0, 0);
        labelView.setText(context.getString(R.string.contact_card_originator_label));
        addView(labelView);

        // avatar
        avatarView = new AvatarImageView(getContext());
        addView(avatarView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // calculate my size limit
        int heightLimit = getParentMeasureHeight();
        // Adds one extra spacing when the parent height is only padding. This matches
        // onLayoutContent, which adds spacing when contentTop equals the top padding.
        if (heightLimit == getPaddingTop() + getPaddingBottom()) {
            heightLimit += spacing * 1;
        }
        heightLimit += spacing * 1;
        avatarView.measure(MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY));


        labelView.measure(widthMeasureSpec, heightMeasureSpec);
        // Room left for the name after two spacings, the avatar and a spacing2 gap on each side.
        // AT_MOST lets a short name stay narrow, while a long one is ellipsized at the end on its
        // single line.
        int nameSpaceSize = contentWidth - spacing * 2 - avatarSize - spacing2 * 2;
        nameView.measure(MeasureSpec.makeMeasureSpec(nameSpaceSize, MeasureSpec.AT_MOST), heightMeasureSpec);

        // Never narrower than cardWidth minus two spacings, and wider when the name needs more
        // room.
        int w = Math.max(cardWidth - spacing * 2, spacing * 2 + nameView.getMeasuredWidth() + avatarSize + spacing2 * 2);
        w = measureContentWidth(w);

        // The height covers the header offset, the avatar with a spacing2 margin above and below,
        // and one trailing spacing.
        setMeasuredDimension(w, heightLimit + spacing2 * 2 + avatarSize + spacing * 1);
    }

    @Override
    public void onLayoutContent(boolean changed, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        super.onLayoutContent(changed, contentLeft, contentTop, contentRight, contentBottom);
        int x, y, l, r, t, b;
        // adjust y
        y = contentTop;
        // Mirrors the extra spacing added in onMeasure when nothing sits above the content.
        if (contentTop == getPaddingTop()) {
            y += spacing * 1;
        }
        y += spacing2;

        x = contentLeft;
        x += spacing * 1;
        x += spacing2;
        l = x;
        r = l + avatarSize;
        t = y;
        b = t + avatarSize;

        avatarView.layout(l, t, r, b);

        // The name starts a spacing2 gap to the right of the avatar and is top-aligned with it.
        l = r + spacing2;
        r = l + nameView.getMeasuredWidth();
        t = y;
        b = t + nameView.getMeasuredHeight();

        nameView.layout(l, t, r, b);

        // label sits just below the name
        y = b + 1;
        // The label shares the name's left edge.
        r = l + labelView.getMeasuredWidth();
        t = y;
        b = t + labelView.getMeasuredHeight();

        labelView.layout(l, t, r, b);
    }

    public void setAvatar(Recipient recipient) {
        avatarView.setAvatar(AvatarCacheFactory.with(getContext().getApplicationContext()), recipient, false);
    }

    public void setName(CharSequence name) {
        nameView.setText(name);
    }

    /**
     * The label colour depends on the inherited outgoing field, which is read after the super
     * call.
     */
    @Override
    public void setOutgoing(boolean o) {
        super.setOutgoing(o);
        if (outgoing) {
            labelView.setTextColor(ThemeColors.getInstance().getColor(R.color.text_out_secondary_color));
        } else {
            labelView.setTextColor(ThemeColors.getInstance().getColor(R.color.text_in_secondary_color));
        }
    }
}
