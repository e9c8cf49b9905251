/*
 * Renders a chat bubble whose main text sits in a ConversationTextView, with optional sections
 * stacked beneath it: a 1px divider, then either a markdown block (an arrow-prefixed hint label
 * plus an MTextView) or a loading ChrysanthemumView for speech. setMarkDownText and setSpeechState
 * create those children on first show and afterwards only switch them between VISIBLE and GONE.
 * onMeasure chooses the bubble width by testing whether the footer fits beside the text's last
 * line, and adds up the heights of the visible children. It also records extraOffset, which
 * onLayoutContent reads when stacking the sections under the text and lifting footerView above
 * them.
 */
package com.beltadex.ant.ui.chat.conversation_items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ChrysanthemumView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.MTextView;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

public class MarkDownItemView extends BaseBubbleView {
    public ConversationTextView contentTextView;
    /**
     * Reset to 0 on every measure and set to spacing * 3 when the footer does not fit beside the
     * last text line; layout adds it to the top of the divider and sections so they drop below the
     * wrapped footer.
     */
    public int extraOffset = 0;
    /**
     * Shared by the speech and markdown sections; whichever setter shows first creates it.
     */
    public View dividerView;
    public TextView markdownHintView;
    /**
     * Created in the same branch as markdownHintView, so whenever this is non-null the hint view
     * is non-null too; layout relies on that.
     */
    public MTextView mTextView;
    public ChrysanthemumView speechView;


    public MarkDownItemView(Context context) {
        this(context, null);
    }

    public MarkDownItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkDownItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor chains to this one, so contentTextView always exists once construction
     * finishes.
     */
    public MarkDownItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContentView(context);
    }

    // 取内容、发送者、转发与引用宽度中的最大值作为内容宽度，返回整体宽度
    public final int measureContentWidth(int width, boolean useTextWidth) {
        int measuredSenderViewWidth = getMeasuredSenderViewWidth();
        int measuredForwardViewWidth = getMeasuredForwardViewWidth();
        int measuredQuoteViewWidth = getMeasuredQuoteViewWidth();
        // The first candidate is the caller's width, or the text view's measured width when
        // useTextWidth is set. Example: width 200 and sender 150, forward 0 and quote 0 give a max
        // of 200; with start/end padding 10 + 10 and spacing 8 the result is 200 + 20 + 16 = 236.
        int maxWidth = Math.max(Math.max(Math.max(useTextWidth ? contentTextView.getMeasuredWidth() : width, measuredSenderViewWidth),
                measuredForwardViewWidth), measuredQuoteViewWidth);
        setMaxContentWidth(maxWidth);
        return maxWidth + getPaddingStart() + getPaddingEnd() + spacing * 2;
    }

    public final void initContentView(Context context) {
        contentTextView = new ConversationTextView(context);
        setCommonTextInfos(contentTextView);
        // The 4dp padding on each side is part of senderWidth in onMeasure, so the fit test counts
        // it.
        int padding = DensityUtil2.dp2px(4);
        contentTextView.setPadding(padding, padding, padding, padding);
        addView(contentTextView);

    }

    /**
     * Hiding sets the divider GONE as well, even though the markdown section also uses that
     * divider.
     */
    public void setSpeechState(boolean showSpeech) {
        if(showSpeech) {
            if (dividerView == null) {
                dividerView = new View(getContext());
                dividerView.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.content_divider_color));
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 1);//0表示match_constraint
                dividerView.setLayoutParams(layoutParams);
                addView(dividerView);
            } else {
                dividerView.setVisibility(VISIBLE);
            }
            if (speechView == null) {
                speechView = new ChrysanthemumView(getContext());
                // Loading is started only when the view is created; later shows just make it
                // visible again.
                speechView.startLoading(500);
                addView(speechView);
            } else {
                speechView.setVisibility(VISIBLE);
            }
        }else {
            if(speechView != null) {
                speechView.setVisibility(GONE);
            }
            if (dividerView != null) {
                dividerView.setVisibility(GONE);
            }
        }
    }

    public void setMarkDownText(boolean markdownTextExists, String markdownText) {
        if (markdownTextExists) {
            if (dividerView == null) {
                dividerView = new View(getContext());
                dividerView.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.content_divider_color));
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 1);//0表示match_constraint
                dividerView.setLayoutParams(layoutParams);
                addView(dividerView);
            } else {
                dividerView.setVisibility(VISIBLE);
            }
            // The hint label and MTextView are built as a pair, using 11dp and 15dp text and the
            // shared theme color.
            if (mTextView == null) {
                markdownHintView = new TextView(getContext());
                markdownHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
                markdownHintView.setTextColor(ThemeColors.getInstance().getColor(R.color.content_common_color));
                markdownHintView.setText(R.string.from_comment);
                Drawable drawable = getResources().getDrawable(R.drawable.chat_list_arrow);
                // setCompoundDrawables needs explicit bounds: 16dp wide and 16dp tall (from -4dp
                // to 12dp), so the arrow sits 4dp higher than a box starting at 0.
                drawable.setBounds(0, DensityUtil2.dp2px(-4), DensityUtil2.dp2px(16), DensityUtil2.dp2px(12));
                markdownHintView.setCompoundDrawables(drawable, null, null, null);
                addView(markdownHintView);

                mTextView = new MTextView(getContext());
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                mTextView.setTextColor(ThemeColors.getInstance().getColor(R.color.content_common_color));
                mTextView.setMText(markdownText);
                //setText之后一定要重新mList时候重新invalidate
                mTextView.invalidate();
                addView(mTextView);
            } else {
                mTextView.setMText(markdownText);
                //setText之后一定要重新mList时候重新invalidate
                mTextView.invalidate();
                mTextView.setVisibility(VISIBLE);
                // Only this branch sets the hint visible, because freshly created views are
                // already visible.
                markdownHintView.setVisibility(VISIBLE);
            }
        } else {
            // Each view is null-checked since the section may never have been shown.
            if (mTextView != null) {
                mTextView.setVisibility(GONE);
            }
            if (dividerView != null) {
                dividerView.setVisibility(GONE);
            }
            if (markdownHintView != null) {
                markdownHintView.setVisibility(GONE);
            }
        }
    }

    public ConversationTextView getContentTV() {
        return contentTextView;
    }

    public void setTranslateFail(boolean translateFail) {
    }

    public void setText(CharSequence text) {
        contentTextView.setText(text);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childrenHeight = 0;
        // Cleared first so a previous wrapped measure cannot shift the layout of the current one.
        extraOffset = 0;
        int totalHeight = getParentMeasureHeight();
        // If the parent height is only padding (for example 6 + 6 = 12), spacing is added,
        // matching the top shift in onLayoutContent.
        if(totalHeight == getPaddingBottom() + getPaddingTop()) {
            totalHeight += spacing;
        }
        //不用绕，测量宽度的时候应该只考虑塞得下左侧底部的时间和附加信息或者能塞得下的情况
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (contentTextView != null && contentTextView.getVisibility() == VISIBLE) {
            int availContentWidth = contentWidth - spacing * 2;
            contentTextView.measure(MeasureSpec.makeMeasureSpec(availContentWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            totalHeight += contentTextView.getMeasuredHeight();
            // getLayout is read only after measure, which gives the view its layout. senderWidth
            // is the last line plus padding, the footer and smallSpacing, meaning the room the
            // footer needs on that line.
            int contentLastLineWidth = (int) contentTextView.getLayout().getLineWidth(contentTextView.getLineCount() - 1);
            int senderWidth = contentTextView.getPaddingStart() + contentLastLineWidth + contentTextView.getPaddingEnd() + footerView.getMeasuredWidth() + smallSpacing;
            LogUtil.error("testtextitem", "measure 1->" + availContentWidth + " - " +
                    contentTextView.getMeasuredWidth() + " - " + contentLastLineWidth + " - " +
                    senderWidth);
            if (senderWidth > availContentWidth) {
                //超屏幕长度时需要额外增加文本下或时间和附加信息的高度
                totalHeight += footerView.getMeasuredHeight() - spacing;
                extraOffset = spacing * 3;
                if (contentTextView.getLineCount() == 1) {//只有一行
                    // With useTextWidth true the passed senderWidth is not used; the text's
                    // measured width becomes the candidate.
                    width = measureContentWidth(senderWidth, true);
                } else {
                    width = measureContentWidth(Math.min(contentWidth, contentTextView.getMeasuredWidth()), false);
                    // Overrides the max that measureContentWidth just stored, keeping the full
                    // available width for multi-line text.
                    setMaxContentWidth(availContentWidth);
                }
            } else if (senderWidth <= availContentWidth) {//塞得下,取最大的那个
                if (contentTextView.getLineCount() > 1) {
                    width = measureContentWidth(Math.min(contentWidth, Math.max(contentTextView.getMeasuredWidth(), senderWidth)), false);
                    setMaxContentWidth(availContentWidth);
                }else {
                    width = measureContentWidth(senderWidth, false);
                }
            }
            // One spacing of gap below the content text.
            totalHeight += spacing;
            LogUtil.error("testtextitem", "measure 3->" +
                    width + " - "
                    + totalHeight
            );
        }
        if (markdownHintView != null && markdownHintView.getVisibility() == VISIBLE) {
            // The hint width follows the text width: 10dp narrower for multi-line text. For a
            // single line it is 20dp narrower when less than 120dp of room is spare, and 50dp
            // wider otherwise.
            if (contentTextView.getLineCount() > 1) {
                markdownHintView.measure(MeasureSpec.makeMeasureSpec(contentTextView.getMeasuredWidth() - DensityUtil2.dp2px(10), MeasureSpec.AT_MOST), heightMeasureSpec);
            } else {
                if (contentWidth - spacing * 2 < contentTextView.getMeasuredWidth() + DensityUtil2.dp2px(120)) {
                    markdownHintView.measure(MeasureSpec.makeMeasureSpec(contentTextView.getMeasuredWidth() - DensityUtil2.dp2px(20), MeasureSpec.AT_MOST), heightMeasureSpec);
                } else {
                    markdownHintView.measure(MeasureSpec.makeMeasureSpec(contentTextView.getMeasuredWidth() + DensityUtil2.dp2px(50), MeasureSpec.AT_MOST), heightMeasureSpec);
                }
            }
            totalHeight += markdownHintView.getMeasuredHeight();
            // childrenHeight sums only the sections below the text, so the footer can be given the
            // leftover height.
            childrenHeight += markdownHintView.getMeasuredHeight();
        }
        if (mTextView != null && mTextView.getVisibility() == VISIBLE) {
            if (contentTextView.getLineCount() > 1) {
                mTextView.measure(MeasureSpec.makeMeasureSpec(contentTextView.getMeasuredWidth() - DensityUtil2.dp2px(10), MeasureSpec.AT_MOST), heightMeasureSpec);
            } else {
                if (contentWidth - spacing * 2 < contentTextView.getMeasuredWidth() + DensityUtil2.dp2px(120)) {
                    mTextView.measure(MeasureSpec.makeMeasureSpec(contentTextView.getMeasuredWidth() - DensityUtil2.dp2px(20), MeasureSpec.AT_MOST), heightMeasureSpec);
                } else {
                    mTextView.measure(MeasureSpec.makeMeasureSpec(contentTextView.getMeasuredWidth() + DensityUtil2.dp2px(50), MeasureSpec.AT_MOST), heightMeasureSpec);
                }
            }
            // The 5dp gap counts toward the bubble height but not childrenHeight.
            totalHeight += mTextView.getMeasuredHeight() + DensityUtil2.dp2px(5);
            childrenHeight += mTextView.getMeasuredHeight();
        }
        if (dividerView != null && dividerView.getVisibility() == VISIBLE) {
            // Measured with this view's own specs; its measured height adds to both totals.
            dividerView.measure(widthMeasureSpec, heightMeasureSpec);
            totalHeight += dividerView.getMeasuredHeight();
            childrenHeight += dividerView.getMeasuredHeight();
        }
        if (speechView != null && speechView.getVisibility() == VISIBLE) {
            speechView.measure(widthMeasureSpec, heightMeasureSpec);
            totalHeight += speechView.getMeasuredHeight() + DensityUtil2.dp2px(5);
            childrenHeight += speechView.getMeasuredHeight();
        }
        //必须先测量contentTextView,让其拥有高度
        measureFooterView(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - childrenHeight), MeasureSpec.getMode(heightMeasureSpec)));
        setMeasuredDimension(width, totalHeight);
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        super.onLayoutContent(changed, l, t, r, b);
        // Mirrors the spacing added in onMeasure when the parent height was only padding.
        if (t == getPaddingTop()) {
            t = t + spacing;
        }
        // The right edge gets 5px beyond the measured width.
        contentTextView.layout(l + spacing, t, l + spacing + contentTextView.getMeasuredWidth() + 5, t + contentTextView.getMeasuredHeight());
        //将contentTextView作为基准
        int paddingTop = t + extraOffset;
        int paddingRight = r - spacing * 2;
        int paddingLeft = l + spacing;
        if (dividerView != null && dividerView.getVisibility() == VISIBLE) {
            dividerView.layout(paddingLeft, paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(5), paddingRight, paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(5) + 1);
        }
        if (mTextView != null && mTextView.getVisibility() == VISIBLE) {
            // Indented 5dp and starting 4dp below the text.
            mTextView.layout(paddingLeft + DensityUtil2.dp2px(5), paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(4), paddingRight + DensityUtil2.dp2px(5), paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(4) + mTextView.getMeasuredHeight());

            // The footer is anchored at the bottom-right inside the padding and raised by the
            // divider and MTextView heights. dividerView is non-null here because setMarkDownText
            // creates it before mTextView.
            int left = getMeasuredWidth() - getPaddingRight();
            int top = getMeasuredHeight() - getPaddingBottom();
            //布局time与状态
            footerView.layout(left - spacing - footerView.getMeasuredWidth(),
                    top - spacing - footerView.getMeasuredHeight() - dividerView.getMeasuredHeight() - mTextView.getMeasuredHeight(),
                    left - spacing,
                    top - spacing - dividerView.getMeasuredHeight() - mTextView.getMeasuredHeight());
        }

        if (markdownHintView != null && markdownHintView.getVisibility() == VISIBLE) {
            // Placed under MTextView with 8dp extra at the bottom; mTextView is non-null here
            // because the two are created together.
            markdownHintView.layout(paddingLeft + DensityUtil2.dp2px(5), paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(4) + mTextView.getMeasuredHeight(), paddingRight + DensityUtil2.dp2px(5), paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(4) + mTextView.getMeasuredHeight() + markdownHintView.getMeasuredHeight() + DensityUtil2.dp2px(8));

            // This second footer placement replaces the one from the MTextView block, lifting it
            // by the hint height too.
            int left = getMeasuredWidth() - getPaddingRight();
            int top = getMeasuredHeight() - getPaddingBottom();
            //布局time与状态
            footerView.layout(left - spacing - footerView.getMeasuredWidth(),
                    top - spacing - footerView.getMeasuredHeight() - dividerView.getMeasuredHeight() - mTextView.getMeasuredHeight() - markdownHintView.getMeasuredHeight(),
                    left - spacing,
                    top - spacing - dividerView.getMeasuredHeight() - mTextView.getMeasuredHeight() - markdownHintView.getMeasuredHeight());
        }
        if (speechView != null && speechView.getVisibility() == VISIBLE) {
            // The divider is laid out again at the same spot, since the speech section shares it.
            dividerView.layout(paddingLeft, paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(5), paddingRight, paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(5) + 1);
            speechView.layout(paddingLeft + DensityUtil2.dp2px(5), paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(9), paddingRight - DensityUtil2.dp2px(5), paddingTop + contentTextView.getMeasuredHeight() + DensityUtil2.dp2px(9) + speechView.getMeasuredHeight() + DensityUtil2.dp2px(5));

            int left = getMeasuredWidth() - getPaddingRight();
            int top = getMeasuredHeight() - getPaddingBottom();
            //布局time与状态
            footerView.layout(left - spacing - footerView.getMeasuredWidth(),
                    top - spacing - footerView.getMeasuredHeight() - dividerView.getMeasuredHeight() - speechView.getMeasuredHeight(),
                    left - spacing,
                    top - spacing - dividerView.getMeasuredHeight() - speechView.getMeasuredHeight());
        }
    }
}
