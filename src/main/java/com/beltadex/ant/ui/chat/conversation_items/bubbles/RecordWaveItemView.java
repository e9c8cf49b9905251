/*
 * Builds a chat bubble for a voice message. It holds a play button, a waveform seek bar sized from
 * the sample list, and a duration text. Below them it can show a divider with either a translation
 * (text plus label) or a loading spinner, and an expired text can replace the player row. The
 * setters create the optional child views on first use and afterwards only toggle their
 * visibility. onMeasure adds the visible parts into the bubble size, and onLayoutContent places
 * them from those measurements, moving the footer up above the translation or loading stack. The
 * width depends on waveWidth from setWaveValue and durationTextWidth from setText, so those should
 * be set before a layout pass.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.masoudss.lib.WaveGravity;
import com.masoudss.lib.WaveformSeekBar;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ChrysanthemumView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.RecordPlayerButtonView;

import com.beltadex.ant.util.DensityUtil2;
import platform.widget.support.SizeUtil;
import com.beltadex.ant.theme.ThemeColors;

import java.util.List;

/**
 * Pending, cancel and progress icons, the footer, spacing and the sender, forward and quote
 * measuring helpers used below are inherited, not declared here.
 */
public class RecordWaveItemView extends BaseTransmissionItemView {

    public Context context;
    public WaveformSeekBar waveformSeekBar;
    public RecordPlayerButtonView playerButton;
    public TextView durationText;
    public TextView expiredText;
    public TextView translationLabel;
    public TextView translatedText;
    public View divider;
    public ChrysanthemumView loadingView;

    /**
     * Samples last passed to setWaveValue; may be null.
     */
    public List<Integer> waveValues;
    /**
     * Pixel width of the waveform at 3dp per sample (2dp bar plus 1dp gap, as set in initViews);
     * it is 0 until setWaveValue gets a non-empty list.
     */
    public int waveWidth;
    /**
     * Exact width given to durationText when it is measured; it starts as the width of a fixed
     * sample string and setText replaces it with the real text width.
     */
    public int durationTextWidth;
    /**
     * Width of the expired text, measured once from its string when setExpired creates it.
     */
    public int expiredTextWidth;
    /**
     * Lower bound of the bubble width in the non-expired layout, 118dp.
     */
    public int minWidth;

    public RecordWaveItemView(Context context) {
        this(context, null);
    }

    public RecordWaveItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordWaveItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecordWaveItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Creates only the three children that are always present; the divider, translation, loading
     * and expired views are added later by their setters.
     */
    public final void initViews(Context context) {
        this.context = context;
        // 最小宽度
        this.minWidth = DensityUtil2.dp2px(118);
        waveformSeekBar = new WaveformSeekBar(context);
        waveformSeekBar.setProgress(0);
        waveformSeekBar.setWaveWidth(SizeUtil.INSTANCE.dpToPx(context, 2));
        waveformSeekBar.setWaveGap(SizeUtil.INSTANCE.dpToPx(context, 1));
        waveformSeekBar.setWaveMinHeight(SizeUtil.INSTANCE.dpToPx(context, 2));
        waveformSeekBar.setWaveCornerRadius(SizeUtil.INSTANCE.dpToPx(context, 1));
        waveformSeekBar.setWaveGravity(WaveGravity.BOTTOM);
        waveformSeekBar.setWaveProgressColor(ThemeColors.getInstance().getColor(R.color.record_wave_progress));
        // waveWidth is still 0 here, so the bar has zero width until setWaveValue supplies
        // samples.
        ConstraintLayout.LayoutParams wsl = new ConstraintLayout.LayoutParams(waveWidth, 20);
        waveformSeekBar.setLayoutParams(wsl);
        addView(waveformSeekBar);

        durationText = new TextView(context);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        Paint paint = durationText.getPaint();
        // Reserves a starting width from a fixed sample string, so the first measure has a nonzero
        // width before any real text is set.
        durationTextWidth = (int) paint.measureText("00:00 000000.00kb");
        ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(0, durationText.getLineHeight());
        durationText.setLayoutParams(lp);
        addView(durationText);

        playerButton = new RecordPlayerButtonView(context);
        addView(playerButton);
    }

    /**
     * When authVoiceToText is false this only hides translation views that already exist. When it
     * is true it creates the divider, label and translated text on first use, and on later calls
     * reuses them and updates the text.
     */
    public void setTranslation(boolean authVoiceToText, String translation) {
        if (!authVoiceToText) {
            //隐藏
            if (translatedText != null) {
                translatedText.setVisibility(GONE);
            }
            if (divider != null) {
                divider.setVisibility(GONE);
            }
            if (translationLabel != null) {
                translationLabel.setVisibility(GONE);
            }
        }
        else {
            if (divider == null) {
                divider = new View(getContext());
                divider.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.record_translation_divider));
                ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(0, 1);
                divider.setLayoutParams(clp);
                addView(divider);
            }
            else {
                divider.setVisibility(VISIBLE);
            }
            // The label and the translated text are created together, so a null translatedText
            // also means there is no label yet; the else branch relies on the label already
            // existing.
            if (translatedText == null) {
                translationLabel = new TextView(getContext());
                translationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                translationLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.record_translation_label));
                // The label always shows the translating string; the translation itself goes into
                // translatedText.
                translationLabel.setText(R.string.RecordWaveItemView_translating);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_record_translate);// 获取资源图片
                // The bounds draw the icon 16dp square, shifted 4dp upward.
                drawable.setBounds(0, DensityUtil2.dp2px(-4), DensityUtil2.dp2px(16), DensityUtil2.dp2px(12));
                translationLabel.setCompoundDrawables(drawable, null, null, null);

                addView(translationLabel);

                translatedText = new TextView(getContext());
                translatedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                translatedText.setTextColor(ThemeColors.getInstance().getColor(R.color.record_translation_divider));
                translatedText.setText(translation);
                translatedText.setEllipsize(TextUtils.TruncateAt.END);
                addView(translatedText);
            }
            else {
                translatedText.setText(translation);
                translatedText.setVisibility(VISIBLE);
                translationLabel.setVisibility(VISIBLE);
            }
        }
    }

    public void setTranslateFail(boolean translateFail) {
    }

    /**
     * Supplies the themed pending background to the base class.
     */
    @Override
    public Drawable getPendingDrawable() {
        return ThemeColors.getInstance().getDrawable(R.drawable.record_pending_background);
    }

    /**
     * Supplies the themed progress color to the base class.
     */
    @Override
    public int getProgressColor() {
        return ThemeColors.getInstance().getColor(R.color.search_highlight);
    }

    /**
     * Supplies no cancel drawable.
     */
    @Override
    public Drawable getCancelDrawable() {
        return null;
    }

    /**
     * The expired branch sizes the bubble from the expired text with the footer beside it. The
     * normal branch measures the player row and the stacked translation or loading views. Both
     * branches then add the sender, forward and quote views, padding, spacing and footer height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        int downloadHeight = 0;
        // The footer is measured first because the expired branch adds its measured width.
        measureFooterView(widthMeasureSpec, heightMeasureSpec);
        if (expiredText != null && expiredText.getVisibility() == VISIBLE) {
            // 已经过期 底部留的有话显示内容
            expiredText.measure(MeasureSpec.makeMeasureSpec(expiredTextWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            // 宽度取标签宽度收取过期文本宽度和底部条空间
            int expiredWidth = expiredText.getMeasuredWidth() + spacing * 3 + smallSpacing + footerView.getMeasuredWidth();
            width = expiredWidth;
            // 三个组件之间留上下间距
            height += expiredText.getMeasuredHeight() + spacing * 2;
        }
        else {
            if (playerButton.getVisibility() == VISIBLE) {
                playerButton.measure(widthMeasureSpec, heightMeasureSpec);
            }
            durationText.measure(MeasureSpec.makeMeasureSpec(durationTextWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            // The pending, cancel and progress icons share one 32dp square slot with the play
            // button.
            int ivBtnSize = MeasureSpec.makeMeasureSpec(DensityUtil2.dp2px(32), MeasureSpec.EXACTLY);
            if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE) {
                pendingIcon.measure(ivBtnSize, ivBtnSize);
            }
            if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE) {
                cancelIcon.measure(ivBtnSize, ivBtnSize);
            }
            if (progressView != null && progressView.getVisibility() == VISIBLE) {
                progressView.measure(ivBtnSize, ivBtnSize);
            }
            if (waveformSeekBar != null && waveformSeekBar.getVisibility() == VISIBLE) {
                waveformSeekBar.measure(MeasureSpec.makeMeasureSpec(waveWidth, MeasureSpec.EXACTLY), DensityUtil2.dp2px(10));
            }
            if (translationLabel != null && translationLabel.getVisibility() == VISIBLE){
                translationLabel.measure(widthMeasureSpec, heightMeasureSpec);
                height += translationLabel.getMeasuredHeight();
                downloadHeight += translationLabel.getMeasuredHeight();
            }
            if (translatedText != null && translatedText.getVisibility() == VISIBLE) {
                // The translated text gets the wave width plus the 32dp button slot, so it spans
                // the player row.
                translatedText.measure(MeasureSpec.makeMeasureSpec(waveWidth + DensityUtil2.dp2px(32), MeasureSpec.EXACTLY), heightMeasureSpec);
                height += translatedText.getMeasuredHeight();
                downloadHeight += translatedText.getMeasuredHeight();
            }
            if (divider != null && divider.getVisibility() == VISIBLE) {
                divider.measure(widthMeasureSpec, heightMeasureSpec);
                height += divider.getMeasuredHeight();
                downloadHeight += divider.getMeasuredHeight();
            }
            if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
                loadingView.measure(widthMeasureSpec, heightMeasureSpec);
                height += loadingView.getMeasuredHeight() + DensityUtil2.dp2px(5);
                downloadHeight += loadingView.getMeasuredHeight();
            }

            // Example: 40 samples give a waveWidth of 120dp, so the width is 120dp plus the button
            // size plus six spacings, which exceeds the 118dp minimum. With no samples waveWidth
            // is 0, and the width is at least 118dp.
            width = Math.max(minWidth, waveformSeekBar.getMeasuredWidth() + playerButton.getViewSize() + spacing * 6);
            // The player row adds the button size plus 3dp on top of any translation or loading
            // height summed above.
            height += playerButton.getViewSize() + DensityUtil2.dp2px(3);
        }
        // The sender, forward and quote views get the bubble width minus one spacing on each side,
        // so a wider wave also widens them.
        int maxInnerWd = width - spacing * 2;
        // 更新气泡宽度的时候需要更新引用和转发的显示宽度
        measureSenderView(MeasureSpec.makeMeasureSpec(maxInnerWd, MeasureSpec.AT_MOST), heightMeasureSpec);
        measureForwardView(MeasureSpec.makeMeasureSpec(maxInnerWd, MeasureSpec.AT_MOST), heightMeasureSpec);
        measureQuoteView(MeasureSpec.makeMeasureSpec(maxInnerWd, MeasureSpec.EXACTLY), heightMeasureSpec);
        //自身宽度加左右两侧内间距
        width += (getPaddingStart() + getPaddingEnd());
        height += getParentMeasureHeight(); // 加转发视图和引用视图高度
        // If only the vertical padding has been accumulated, one spacing is added; otherwise two
        // are added.
        if (height == (getPaddingTop() + getPaddingBottom())) {
            height += spacing;
        }
        else {
            height += spacing * 2;
        }
        // Footer height is added only when the message is not expired; in the expired case the
        // footer sits beside the text and was counted in the width.
        if (expiredText == null || expiredText.getVisibility() != VISIBLE) {
            height += footerView.getMeasuredHeight() + spacing;
        }
        // The footer is measured again with the original specs before the final size is set.
        measureFooterView(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setExpired(boolean expired) {
        super.setExpired(expired);
        if (expired) {
            if (expiredText == null) {
                expiredText = new TextView(getContext());
                expiredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                expiredText.setText(getContext().getString(R.string.RecordWaveItemView_voice_expired));
                expiredText.setTextColor(ThemeColors.getInstance().getColor(R.color.record_text_incoming));
                Paint paint = expiredText.getPaint();
                expiredTextWidth = (int) paint.measureText(expiredText.getText().toString());
                addView(expiredText);
            }
            else {
                expiredText.setVisibility(VISIBLE);
            }
            playerButton.setVisibility(GONE);
            durationText.setVisibility(GONE);
        }
        else {
            if (expiredText != null) {
                expiredText.setVisibility(GONE);
            }
            durationText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);
        playerButton.setOutgoing(outgoing);
        if (outgoing) {
            durationText.setTextColor(ThemeColors.getInstance().getColor(R.color.record_text_outgoing));
            waveformSeekBar.setWaveBackgroundColor(ThemeColors.getInstance().getColor(R.color.record_wave_background_outgoing));
        }
        else {
            durationText.setTextColor(ThemeColors.getInstance().getColor(R.color.record_text_incoming));
            waveformSeekBar.setWaveBackgroundColor(ThemeColors.getInstance().getColor(R.color.record_wave_background_incoming));
        }
    }

    public void setPlayState(boolean play) {
        if (play) {
            playerButton.play();
        }
        else {
            playerButton.stop();
        }
    }

    /**
     * Sets the seek bar progress; setWaveValue resets it to 0.
     */
    public void setPlayingProgress(int process) {
        waveformSeekBar.setProgress(process);
    }

    /**
     * While speech is being processed this shows a divider and a loading view, creating them on
     * first use; hiding keeps them as GONE. startLoading is called only when the spinner is
     * created, so later re-shows only change visibility.
     */
    public void setSpeechState(boolean speeching) {
        if (speeching) {
            if (divider == null) {
                divider = new View(getContext());
                divider.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.record_translation_divider));
                ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(0, 1);
                divider.setLayoutParams(clp);
                addView(divider);
            }
            else {
                divider.setVisibility(VISIBLE);
            }
            if (loadingView == null) {
                loadingView = new ChrysanthemumView(getContext());
                loadingView.startLoading(500);
                addView(loadingView);
            }
            else {
                loadingView.setVisibility(VISIBLE);
            }
        }
        else {
            if (loadingView != null){
                loadingView.setVisibility(GONE);
            }
            if (divider != null) {
                divider.setVisibility(GONE);
            }
        }
    }

    /**
     * Layout is requested only when the measured text width changes, because onMeasure uses
     * durationTextWidth as an exact width; a same-width update only redraws the text.
     */
    public void setText(CharSequence text) {
        durationText.setText(text);
        Paint paint = durationText.getPaint();
        int bdWidth = (int) paint.measureText(durationText.getText().toString());
        if (bdWidth != durationTextWidth) {
            durationTextWidth = bdWidth;
            requestLayout();
        }
    }

    /**
     * The play button is visible only after a successful download.
     */
    public void setVoiceDownloadState(boolean downloadOK) {
        if (downloadOK) {
            playerButton.setVisibility(VISIBLE);
        }
        else {
            playerButton.setVisibility(GONE);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setWaveValue(List<Integer> value) {
        waveValues = value;
        if (value != null && value.size() > 0) {
            // Example: 40 samples become an int array of length 40 and a width of dpToPx(120).
            int[] intArray = waveValues.stream().mapToInt(Integer::valueOf).toArray();
            waveWidth = (int) SizeUtil.INSTANCE.dpToPx(context, 3 * intArray.length);
            ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(waveWidth, 20);
            waveformSeekBar.setLayoutParams(clp);
            waveformSeekBar.setProgress(0);
            waveformSeekBar.setSample(intArray);
        }
        else {
            waveWidth = 0;
            waveformSeekBar.setLayoutParams(new ConstraintLayout.LayoutParams(waveWidth, 20));
            waveformSeekBar.setProgress(0);
        }
    }

    @Override
    public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
        super.onLayoutContent(changed, left, top, right, bottom);
        // 如果包含了上面的引用信息 修改垂直位置 否则top就是视图顶部
        int vtop = top + (top == getPaddingTop() ? (spacing * 2) : spacing); // 如果是引用消息 需要加气泡顶部和消息间隔
        if (expiredText != null && expiredText.getVisibility() == VISIBLE) {
            int contentLeft = left + spacing * 2;
            expiredText.layout(contentLeft, vtop, contentLeft + expiredText.getMeasuredWidth(), vtop + expiredText.getMeasuredHeight());
        }
        else {
            // l is the left edge of the button slot, which is playerButton.getViewSize() wide and
            // shared with the pending, cancel and progress icons.
            int l = left + spacing *2;
            int startPositionControlsStartLeft = l + playerButton.getViewSize();
            int endPositionControlsStartRight = right - spacing * 2;

            // waveLeft right-aligns a box of the wave's width with the content's right edge; the
            // duration text uses it, so the text sits under the right part of the row.
            int waveLeft = endPositionControlsStartRight - waveformSeekBar.getMeasuredWidth();

            int waveLeft2 = left + spacing * 2;
            int waveRight2 = left + spacing * 2 + waveformSeekBar.getMeasuredWidth();
            int transferViewsTop = vtop + playerButton.getViewSize();

            if (playerButton.getVisibility() == VISIBLE)
                playerButton.layout(l, vtop + DensityUtil2.dp2px(8), startPositionControlsStartLeft, vtop + playerButton.getViewSize() + DensityUtil2.dp2px(8));

            // The wave starts 32dp plus two spacings right of the button's left edge and runs from
            // 10dp below the row top to 8dp above the row's bottom.
            if (waveformSeekBar != null && waveformSeekBar.getVisibility() == VISIBLE)
                waveformSeekBar.layout(waveLeft2 + DensityUtil2.dp2px(32) + spacing * 2, vtop + DensityUtil2.dp2px(10), waveRight2 + DensityUtil2.dp2px(32) + spacing * 2, vtop + playerButton.getViewSize() - DensityUtil2.dp2px(8));

            durationText.layout(waveLeft, transferViewsTop + waveformSeekBar.getMeasuredHeight() - DensityUtil2.dp2px(8), endPositionControlsStartRight, transferViewsTop + durationText.getMeasuredHeight() - DensityUtil2.dp2px(10));

            if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE)
                pendingIcon.layout(l, vtop + DensityUtil2.dp2px(8), startPositionControlsStartLeft, vtop + playerButton.getViewSize() + DensityUtil2.dp2px(8));

            if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE)
                cancelIcon.layout(l, vtop, startPositionControlsStartLeft, vtop + playerButton.getViewSize());

            if (progressView != null && progressView.getVisibility() == VISIBLE)
                progressView.layout(l, vtop, startPositionControlsStartLeft, vtop + playerButton.getViewSize());
            // Every view in the lower stack starts below the duration text.
            int downloadViewsTop = transferViewsTop + durationText.getMeasuredHeight();
            if (divider != null && divider.getVisibility() == VISIBLE) {
                // The divider is 1px tall and runs to the right edge from a point left of waveLeft
                // by the button size plus 10dp.
                divider.layout(waveLeft - playerButton.getViewSize() - DensityUtil2.dp2px(5) - DensityUtil2.dp2px(5), downloadViewsTop + DensityUtil2.dp2px(5), endPositionControlsStartRight, downloadViewsTop + DensityUtil2.dp2px(5) + 1);
            }

            if (translatedText != null && translatedText.getVisibility() == VISIBLE) {
                translatedText.layout(waveLeft - playerButton.getViewSize() - DensityUtil2.dp2px(5), downloadViewsTop + DensityUtil2.dp2px(4), endPositionControlsStartRight, downloadViewsTop + DensityUtil2.dp2px(4) + translatedText.getMeasuredHeight());
                System.out.println("getMeasuredHeight:" + translatedText.getMeasuredHeight() + " getMeasuredWidth:" + translatedText.getMeasuredWidth());
                // The footer is moved up by the divider and translated text heights, so it stays
                // in the player row instead of at the bubble bottom.
                int fRight = getMeasuredWidth() - getPaddingRight() - spacing;
                int fBottom = getMeasuredHeight() - getPaddingBottom() - spacing;
                footerView.layout(fRight - footerView.getMeasuredWidth(), fBottom - footerView.getMeasuredHeight() + DensityUtil2.dp2px(5) - divider.getMeasuredHeight() - translatedText.getMeasuredHeight(), fRight, fBottom - divider.getMeasuredHeight() - translatedText.getMeasuredHeight());
            }

            // The label is placed below the translated text. This block runs after the
            // translated-text block and lays out the footer again, also subtracting the label
            // height, so when both are visible this position wins.
            if (translationLabel != null && translationLabel.getVisibility() == VISIBLE) {
                translationLabel.layout(waveLeft - playerButton.getViewSize() - DensityUtil2.dp2px(5), downloadViewsTop + DensityUtil2.dp2px(4) + translatedText.getMeasuredHeight(), endPositionControlsStartRight, downloadViewsTop + DensityUtil2.dp2px(4) + translatedText.getMeasuredHeight() + translationLabel.getMeasuredHeight() + DensityUtil2.dp2px(8));
                int fRight = getMeasuredWidth() - getPaddingRight() - spacing;
                int fBottom = getMeasuredHeight() - getPaddingBottom() - spacing;
                footerView.layout(fRight - footerView.getMeasuredWidth(), fBottom - footerView.getMeasuredHeight() + DensityUtil2.dp2px(5) - divider.getMeasuredHeight() - translatedText.getMeasuredHeight() - translationLabel.getMeasuredHeight(), fRight, fBottom - divider.getMeasuredHeight() - translatedText.getMeasuredHeight() - translationLabel.getMeasuredHeight());
            }

            // The loading case lays the divider out again 8dp below the duration text instead of
            // 5dp, overriding the position set above, and moves the footer up by the divider and
            // spinner heights.
            if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
                divider.layout(waveLeft - playerButton.getViewSize() - DensityUtil2.dp2px(5), downloadViewsTop + DensityUtil2.dp2px(8), endPositionControlsStartRight, downloadViewsTop + DensityUtil2.dp2px(8)  + 1);
                loadingView.layout(waveLeft - playerButton.getViewSize(), downloadViewsTop + DensityUtil2.dp2px(10) , endPositionControlsStartRight, downloadViewsTop + DensityUtil2.dp2px(10) + loadingView.getMeasuredHeight() + DensityUtil2.dp2px(5));
                int fRight = getMeasuredWidth() - getPaddingRight() - spacing;
                int fBottom = getMeasuredHeight() - getPaddingBottom() - spacing;
                footerView.layout(fRight - footerView.getMeasuredWidth(), fBottom - footerView.getMeasuredHeight() + DensityUtil2.dp2px(5) - divider.getMeasuredHeight() - loadingView.getMeasuredHeight(), fRight, fBottom - divider.getMeasuredHeight() - loadingView.getMeasuredHeight());
            }
        }
    }

}
