/*
 * A chat bubble that shows a message's text in a ConversationTextView, built in every constructor.
 * It can also show extra views that are created only when first needed: a divider, a label with an
 * icon, and an MTextView for a translation, plus a ChrysanthemumView for the speaking state.
 * setTranslationInfo and setSpeechState create these views or switch them between VISIBLE and
 * GONE. onMeasure adds up the heights of the visible views and picks a width from whether
 * footerView fits beside the last line of text. onLayoutContent then stacks the views under the
 * text and lifts footerView above them. extraOffset is written in onMeasure and read in
 * onLayoutContent, so layout depends on a measure pass having run first.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ChrysanthemumView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.MTextView;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

/**
 * Uses spacing, smallSpacing, contentWidth and footerView from BaseBubbleView to place its own
 * children around the footer.
 */
public class TextItemView extends BaseBubbleView {
    /**
     * Set by initContentView during construction, so it is non-null afterwards. The measuring and
     * layout of the translation and speaking views read it without a null check.
     */
    public ConversationTextView contentTextView;
    /**
     * Stays null until the first call to setSpeechState(true).
     */
    public ChrysanthemumView loadingView;
    /**
     * Shared by the translation and speaking states. Whichever is turned on first creates it.
     */
    public View dividerView;
    /**
     * Created in the same branch as translationText, so within this class it exists whenever
     * translationText does. Its text is fixed to R.string.translate_fail.
     */
    public TextView speechLabel;
    /**
     * Null until the first call to setTranslationInfo(true). Its nullness decides whether the
     * label and the translation view still need creating.
     */
    public MTextView translationText; // 翻译文本

    /**
     * Reset to 0 at the start of each onMeasure and set to spacing * 3 when the footer cannot
     * share the last text line. onLayoutContent adds it to the top of every view below the text.
     */
    public int extraOffset = 0;


    /**
     * Like the other shorter constructors, this chains down to the four-argument form, so every
     * instance gets its text view.
     */
    public TextItemView(Context context) {
        this(context, null);
    }

    public TextItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContentView(context);
    }

    /**
     * Takes the widest of the candidate width and the sender, forward and quote widths, and stores
     * it through setMaxContentWidth. It returns that width plus start and end padding and 2 *
     * spacing. For example, candidate 200, sender 150, the others 0, padding 8 + 8 and spacing 10
     * give 200 + 16 + 20 = 236.
     */
    public final int measureContentWidth(int width, boolean isNeedMeasureContentView) {
        final int measuredSenderViewWidth = getMeasuredSenderViewWidth();
        final int measuredForwardViewWidth = getMeasuredForwardViewWidth();
        final int measuredQuoteViewWidth = getMeasuredQuoteViewWidth();

        // When isNeedMeasureContentView is true, the text view's measured width is used and the
        // width argument is ignored.
        int contentWidth = Math.max(
                Math.max(
                        Math.max(
                                isNeedMeasureContentView ? contentTextView.getMeasuredWidth() : width,
                                measuredSenderViewWidth),
                        measuredForwardViewWidth),
                measuredQuoteViewWidth);

        // Receives the inner width, which leaves out padding and spacing.
        setMaxContentWidth(contentWidth);

        return contentWidth + getPaddingStart() + getPaddingEnd() + spacing * 2;
    }

    /**
     * Each call builds a new text view, gives it the shared text settings and adds it. The
     * constructor makes the one call.
     */
    public final void initContentView(Context context) {
        contentTextView = new ConversationTextView(context);
        setCommonTextInfos(contentTextView);
        // The 4dp padding is added back around the last line's width when onMeasure computes
        // endPoint.
        final int padding = DensityUtil2.dp2px(4);
        contentTextView.setPadding(padding, padding, padding, padding);
        addView(contentTextView);
    }


    /**
     * Showing reuses the existing views or creates them and updates the translated text each time.
     * Hiding sets them to GONE, which makes onMeasure and onLayoutContent skip them.
     */
    public void setTranslationInfo(boolean isShowTranslate, String translateText) {
        if (isShowTranslate) {
            if (dividerView == null) {
                dividerView = new View(getContext());
                dividerView.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.gray_898F9F));
                // The width is MATCH_CONSTRAINT with a height of 1; onLayoutContent sets the final
                // one-pixel bounds.
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, 1);
                dividerView.setLayoutParams(layoutParams);
                addView(dividerView);
            } else {
                dividerView.setVisibility(VISIBLE);
            }
            if (translationText == null) {
                speechLabel = new TextView(getContext());
                speechLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                speechLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.gray_5E5E5E));
                speechLabel.setText(R.string.translate_fail);
                final Drawable drawable = getResources().getDrawable(R.drawable.ic_icon_close_circle_solid_16_33);
                // Gives the icon a 16dp square raised by 4dp against the label text.
                drawable.setBounds(0, DensityUtil2.dpToPx(-4), DensityUtil2.dpToPx(16), DensityUtil2.dpToPx(12));
                speechLabel.setCompoundDrawables(drawable, null, null, null);
                addView(speechLabel);
                translationText = new MTextView(getContext());
                translationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                translationText.setTextColor(ThemeColors.getInstance().getColor(R.color.gray_898F9F));
                // Setting the text and then invalidating makes the MTextView redraw with the new
                // content.
                translationText.setMText(translateText);
                translationText.invalidate();
                addView(translationText);
            }else{
                // On reuse, the label becomes visible again together with the translation.
                translationText.setMText(translateText);
                translationText.invalidate();
                translationText.setVisibility(VISIBLE);
                speechLabel.setVisibility(VISIBLE);
            }
        }else{
            if (translationText!=null) {
                translationText.setVisibility(GONE);
            }
            if (dividerView!=null) {
                dividerView.setVisibility(GONE);
            }
            if (speechLabel!=null) {
                speechLabel.setVisibility(GONE);
            }
        }
    }

    public void setTranslateFail(boolean isTranslateFail) {

    }

    /**
     * Returns the text view made at construction, for callers that style or read it directly.
     */
    public ConversationTextView getContentTV() {
        return contentTextView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure runs first, so the sender, forward and quote widths and
        // getParentMeasureHeight are ready.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = widthMeasureSpec;
        int measuredHeight = 0;
        int parentMeasureHeight = 0;
        // Cleared so a value from an earlier pass cannot shift this layout.
        extraOffset = 0;
        parentMeasureHeight += getParentMeasureHeight();
        // When the parent contributed only padding, spacing is added. This matches
        // onLayoutContent, which adds spacing when the content top equals the top padding.
        if (parentMeasureHeight == getPaddingBottom() + getPaddingTop()) {
            parentMeasureHeight += spacing;
        }
        measuredWidth = View.MeasureSpec.getSize(measuredWidth);
        if (contentTextView != null && contentTextView.getVisibility() == VISIBLE) {
            // The text may use at most contentWidth minus spacing on both sides.
            final int contentViewWidth = contentWidth - spacing * 2;
            int contentViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentViewWidth, MeasureSpec.AT_MOST);
            contentTextView.measure(contentViewWidthMeasureSpec, heightMeasureSpec);
            parentMeasureHeight += contentTextView.getMeasuredHeight();
            // 最后一行文字宽度加上底栏宽度，判断底栏能否放在最后一行的右侧
            int lastLineWidth = (int) contentTextView.getLayout().getLineWidth(contentTextView.getLineCount() - 1);
            int endPoint = contentTextView.getPaddingStart() + lastLineWidth + contentTextView.getPaddingEnd() + footerView.getMeasuredWidth() + smallSpacing;
            LogUtil.error("testtextitem", "measure 1->" + contentViewWidth + " - " + contentTextView.getMeasuredWidth() + " - " + lastLineWidth + " - " + endPoint);
            if (endPoint > contentViewWidth) {
                // The footer gets its own row, so the height grows by the footer height minus
                // spacing, and the views below are pushed down by spacing * 3.
                parentMeasureHeight += footerView.getMeasuredHeight() - spacing;
                extraOffset = spacing * 3;
                if (contentTextView.getLineCount() == 1) {
                    // Because true is passed, the text's measured width is used and endPoint does
                    // not change the result.
                    measuredWidth = measureContentWidth(endPoint, true);
                } else {
                    // The later setMaxContentWidth call overwrites the value stored by
                    // measureContentWidth with the full inner width.
                    measuredWidth = measureContentWidth(Math.min(contentWidth, contentTextView.getMeasuredWidth()), false);
                    setMaxContentWidth(contentViewWidth);
                }
            } else if (endPoint < contentViewWidth) {
                if (contentTextView.getLineCount() > 1) {
                    measuredWidth = measureContentWidth(Math.min(contentWidth, Math.max(contentTextView.getMeasuredWidth(), endPoint)), false);
                    setMaxContentWidth(contentViewWidth);
                } else {
                    measuredWidth = measureContentWidth(endPoint, false);
                }
            }
            // Adds space below the text block.
            parentMeasureHeight += spacing;
            LogUtil.error("testtextitem", "measure 3->" + measuredWidth + " - " + parentMeasureHeight);
        }
        if (speechLabel != null && speechLabel.getVisibility() == VISIBLE) {
            if (contentTextView.getLineCount() > 1) {
                // Multi-line text: the label is limited to the text width less DensityUtil2.dpToPx(10).
                int speechLableWidthMeasureSpec = MeasureSpec.makeMeasureSpec((contentTextView.getMeasuredWidth() - DensityUtil2.dpToPx(10)), MeasureSpec.AT_MOST);
                speechLabel.measure(speechLableWidthMeasureSpec, heightMeasureSpec);
            } else {
                // Single line: whether the inner width leaves room beyond the text plus
                // DensityUtil2.dpToPx(120) decides if the label is narrowed or widened.
                if (contentWidth - spacing * 2 < contentTextView.getMeasuredWidth() + DensityUtil2.dpToPx(120)) {
                    // Taking 1dp as 1px: an inner width of 300 with text 150 makes 300 < 270
                    // false, so the else branch allows 200. Text 200 makes 300 < 320 true, which
                    // limits the label to 180.
                    int speechLableWidthMeasureSpec = MeasureSpec.makeMeasureSpec((contentTextView.getMeasuredWidth() - DensityUtil2.dpToPx(20)), MeasureSpec.AT_MOST);
                    speechLabel.measure(speechLableWidthMeasureSpec, heightMeasureSpec);
                } else {
                    int speechLableWidthMeasureSpec = MeasureSpec.makeMeasureSpec((contentTextView.getMeasuredWidth() + DensityUtil2.dpToPx(50)), MeasureSpec.AT_MOST);
                    speechLabel.measure(speechLableWidthMeasureSpec, heightMeasureSpec);
                }
            }
            // measuredHeight collects only the views under the text. It is later subtracted from
            // the height given to the footer.
            parentMeasureHeight += speechLabel.getMeasuredHeight();
            measuredHeight += speechLabel.getMeasuredHeight();
        }

        // The translation follows the same width rules as the label, keyed on the text's line
        // count and measured width.
        if (translationText != null && translationText.getVisibility() == VISIBLE) {
            if (contentTextView.getLineCount() > 1) {
                int translationTextWidthMeasureSpec = MeasureSpec.makeMeasureSpec((contentTextView.getMeasuredWidth() - DensityUtil2.dpToPx(10)), MeasureSpec.AT_MOST);
                translationText.measure(translationTextWidthMeasureSpec, heightMeasureSpec);
            } else {
                if (contentWidth - spacing * 2 < contentTextView.getMeasuredWidth() + DensityUtil2.dpToPx(120)) {
                    int translationTextWidthMeasureSpec = MeasureSpec.makeMeasureSpec((contentTextView.getMeasuredWidth() - DensityUtil2.dpToPx(20)), MeasureSpec.AT_MOST);
                    translationText.measure(translationTextWidthMeasureSpec, heightMeasureSpec);
                } else {
                    int translationTextWidthMeasureSpec = MeasureSpec.makeMeasureSpec((contentTextView.getMeasuredWidth() + DensityUtil2.dpToPx(50)), MeasureSpec.AT_MOST);
                    translationText.measure(translationTextWidthMeasureSpec, heightMeasureSpec);
                }
            }
            // The DensityUtil2.dpToPx(5) gap counts toward the bubble height but not toward
            // measuredHeight.
            parentMeasureHeight += translationText.getMeasuredHeight()+DensityUtil2.dpToPx(5);
            measuredHeight += translationText.getMeasuredHeight();
        }
        if (dividerView != null && dividerView.getVisibility() == VISIBLE) {
            // Measured with the bubble's own specs; its one-pixel height comes from
            // onLayoutContent.
            dividerView.measure(widthMeasureSpec, heightMeasureSpec);
            parentMeasureHeight += dividerView.getMeasuredHeight();
            measuredHeight += dividerView.getMeasuredHeight();
        }
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            loadingView.measure(widthMeasureSpec, heightMeasureSpec);
            // The 5dp gap under the loading view counts toward the bubble height only.
            parentMeasureHeight += loadingView.getMeasuredHeight()+DensityUtil2.dpToPx(5);
            measuredHeight += loadingView.getMeasuredHeight();
        }

        // The footer's height spec is what remains after the views below the text, clamped at 0 so
        // it cannot go negative.
        measureFooterView(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - measuredHeight),
                MeasureSpec.getMode(heightMeasureSpec)));

        // The width comes from the branch taken above; the height is the running total of padding,
        // spacing, text and visible extra views.
        setMeasuredDimension(measuredWidth, parentMeasureHeight);
    }

    /**
     * Speaking state uses the same divider as the translation. Turning it off keeps that divider
     * while a translation is shown.
     */
    public void setSpeechState(boolean isTtsSpeaking) {
        //设置朗读View
        if (isTtsSpeaking) {
            // Builds the divider the same way setTranslationInfo does, so either state can create
            // it first.
            if (dividerView == null) {
                dividerView = new View(getContext());
                dividerView.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.gray_898F9F));
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, 1);
                dividerView.setLayoutParams(layoutParams);
                addView(dividerView);
            } else {
                dividerView.setVisibility(VISIBLE);
            }
            if (loadingView == null) {
                loadingView = new ChrysanthemumView(getContext());
                // startLoading(500) is called only when the view is created. Later shows just
                // change its visibility.
                loadingView.startLoading(500);
                addView(loadingView);
            } else {
                loadingView.setVisibility(VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            if (dividerView != null && (translationText == null || translationText.getVisibility() != VISIBLE)) {
                dividerView.setVisibility(GONE);
            }
        }
    }

    /**
     * The new text takes effect in the next measure pass, which decides where the footer sits.
     */
    public void setText(CharSequence text){
        contentTextView.setText(text);
    }

    @Override
    public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
        // The parent lays out its own parts first; the text then starts spacing in from the left.
        super.onLayoutContent(changed, left, top, right, bottom);
        int contentViewTop = top;
        int contentViewLeft = left;
        if (contentViewTop == getPaddingTop()) {
            contentViewTop += spacing;
        }
        contentTextView.layout(
                contentViewLeft + spacing,
                contentViewTop,
                contentViewLeft + spacing + contentTextView.getMeasuredWidth(),
                contentViewTop + contentTextView.getMeasuredHeight());
        // Applied after the text is placed, so only the views below the text shift down.
        contentViewTop = contentViewTop + extraOffset;

        // translateBottom holds the right edge (right - 2 * spacing) and translateEnd the left
        // edge (left + spacing) for the views under the text.
        final int translateBottom = right - spacing*2;
        final int translateEnd = left + spacing;

        if (dividerView != null && dividerView.getVisibility() == VISIBLE) {
            // The divider is one pixel tall, placed DensityUtil2.dpToPx(5) under the text.
            dividerView.layout(translateEnd, contentViewTop + contentTextView.getMeasuredHeight()+DensityUtil2.dpToPx(5), translateBottom,
                    contentViewTop + contentTextView.getMeasuredHeight()+DensityUtil2.dpToPx(5)+1);
        }
        if (translationText != null && translationText.getVisibility() == VISIBLE) {
            // The translation sits 4dp below the text and 5dp in from the left edge.
            translationText.layout( translateEnd + DensityUtil2.dpToPx(5), contentViewTop + contentTextView.getMeasuredHeight() +DensityUtil2.dpToPx(4), translateBottom+DensityUtil2.dpToPx(5),
                    contentViewTop + contentTextView.getMeasuredHeight() + DensityUtil2.dpToPx(4)+ translationText.getMeasuredHeight());
            final int bubbleRight = getMeasuredWidth() - getPaddingRight();
            final int bubbleBottom = getMeasuredHeight() - getPaddingBottom();
            // The footer is lifted by the divider and translation heights. For example,
            // bubbleBottom 400, spacing 10, footer 30, divider 1 and translation 40 give a top of
            // 319 and a bottom of 349.
            footerView.layout(
                    bubbleRight - spacing - footerView.getMeasuredWidth(),
                    bubbleBottom - spacing - footerView.getMeasuredHeight()-dividerView.getMeasuredHeight()-translationText.getMeasuredHeight(),
                    bubbleRight - spacing,
                    bubbleBottom - spacing-dividerView.getMeasuredHeight()- translationText.getMeasuredHeight());
        }
        if (speechLabel!=null && speechLabel.getVisibility() == VISIBLE) {
            // The label goes under the translation and its bottom reaches 8dp past its measured
            // height. This block runs after the translation block, so its footer position replaces
            // the earlier one.
            speechLabel.layout( translateEnd + DensityUtil2.dpToPx(5),
                    contentViewTop + contentTextView.getMeasuredHeight() + DensityUtil2.dpToPx(4)+ translationText.getMeasuredHeight(), translateBottom+DensityUtil2.dpToPx(5),
                    contentViewTop + contentTextView.getMeasuredHeight() + DensityUtil2.dpToPx(4)+ translationText.getMeasuredHeight()+speechLabel.getMeasuredHeight()+ DensityUtil2.dpToPx(8));
            final int bubbleRight = getMeasuredWidth() - getPaddingRight();
            final int bubbleBottom = getMeasuredHeight() - getPaddingBottom();
            footerView.layout(
                    bubbleRight - spacing - footerView.getMeasuredWidth(),
                    bubbleBottom - spacing - footerView.getMeasuredHeight()-dividerView.getMeasuredHeight()-translationText.getMeasuredHeight()-speechLabel.getMeasuredHeight(),
                    bubbleRight - spacing,
                    bubbleBottom - spacing-dividerView.getMeasuredHeight()- translationText.getMeasuredHeight()-speechLabel.getMeasuredHeight());
        }
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            // Lays out the divider again at the same spot, 5dp under the text. The loading view is
            // placed 9dp below the text and inset 5dp on each side.
            dividerView.layout(translateEnd, contentViewTop + contentTextView.getMeasuredHeight()+DensityUtil2.dpToPx(5), translateBottom,
                    contentViewTop + contentTextView.getMeasuredHeight()+DensityUtil2.dpToPx(5)+1);
            loadingView.layout(translateEnd+DensityUtil2.dpToPx(5), contentViewTop + contentTextView.getMeasuredHeight() +DensityUtil2.dpToPx(9), translateBottom-DensityUtil2.dpToPx(5),
                    contentViewTop +contentTextView.getMeasuredHeight() + DensityUtil2.dpToPx(9)+ loadingView.getMeasuredHeight()+DensityUtil2.dpToPx(5));
            final int bubbleRight = getMeasuredWidth() - getPaddingRight();
            final int bubbleBottom = getMeasuredHeight() - getPaddingBottom();
            // Runs last, so while loading is visible its footer position, lifted by the divider
            // and loading heights, is the one that stays.
            footerView.layout(
                    bubbleRight - spacing - footerView.getMeasuredWidth(),
                    bubbleBottom - spacing - footerView.getMeasuredHeight()-dividerView.getMeasuredHeight()-loadingView.getMeasuredHeight(),
                    bubbleRight - spacing,
                    bubbleBottom - spacing-dividerView.getMeasuredHeight()- loadingView.getMeasuredHeight());
        }

    }

}
