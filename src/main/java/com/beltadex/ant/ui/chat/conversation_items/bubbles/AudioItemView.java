/*
 * Draws the content of an audio attachment bubble: a square button slot on the left for play,
 * pending, cancel or progress, and a text column on the right with the title, an optional seek bar
 * and a description, plus an optional caption spanning the full width below. initViews builds the
 * fixed children once, and the setters change text, drawables or visibility. onMeasure takes the
 * widest of the title or description plus the button column, lets computeContentWidth2 widen that
 * to the sender, forward or quote widths, and sums the child heights. onLayoutContent places the
 * children in the same top-to-bottom order. While expired, the description and play icon are
 * pinned to the unavailable state, and setDescription and setPlayState are ignored.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.util.DensityUtil2;

import java.lang.reflect.Field;

public class AudioItemView extends BaseTransmissionItemView {
    public TextView titleView;
    public TextView descriptionView;
    public ImageView playButton;
    public SeekBar progressBar;
    public ConversationTextView contentTextView;

    /**
     * Pixel sizes set once in initViews; descriptionHeight comes from the description font and
     * descriptionWidth from its current text.
     */
    public int minWidth, playButtonSize, smallIconSize, progressBarHeight, verticalPadding, horizontalPadding, descriptionHeight, descriptionWidth, progressBarMargin;

    public AudioItemView(Context context) {
        this(context, null);
    }

    public AudioItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AudioItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public final void initViews(Context context) {
        minWidth = DensityUtil2.dpToPx(180);
        playButtonSize = DensityUtil2.dpToPx(32);
        smallIconSize = DensityUtil2.dpToPx(8);
        verticalPadding = DensityUtil2.dpToPx(6);
        progressBarHeight = DensityUtil2.dpToPx(4);
        horizontalPadding = DensityUtil2.dpToPx(10);
        progressBarMargin = DensityUtil2.dpToPx(1);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(ThemeColors.getInstance().getColor(R.color.chat_video_title));
        titleView.setSingleLine(true);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Zero-size layout params are placeholders; the real sizes come from the explicit measure
        // specs in onMeasure.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
        titleView.setLayoutParams(lp);
        addView(titleView);

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        lp = new ViewGroup.LayoutParams(0, 0);
        descriptionView.setLayoutParams(lp);
        Paint.FontMetrics metrics = descriptionView.getPaint().getFontMetrics();
        // Height of one line of 12dp text from the font's top to bottom metric, used as the
        // description's exact measured height.
        descriptionHeight = (int) (metrics.bottom - metrics.top);
        addView(descriptionView);


        playButton = new ImageView(getContext());
        playButton.setScaleType(ImageView.ScaleType.FIT_XY);
        playButton.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        addView(playButton);

        progressBar = new SeekBar(getContext());
        progressBar.setThumb(ThemeColors.getInstance().getDrawable(R.drawable.seekbar_thumb_cycle));
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(0, progressBarHeight));
        int p = DensityUtil2.dpToPx(4);
        progressBar.setPadding(p, 0, p, 0);
        // Disabled and non-focusable, so the bar only displays playback progress and ignores touch
        // dragging.
        progressBar.setFocusable(false);
        progressBar.setSelected(false);
        progressBar.setEnabled(false);
        addView(progressBar);
    }


    public final void setDescriptionText(CharSequence descText) {
        descriptionView.setText(descText);
        // Width is the start padding plus the text's advance width; layout is requested only when
        // this changes, so updates between strings of equal rendered width skip a relayout.
        int newWidth = (int) (descriptionView.getPaddingStart() + descriptionView.getPaint().measureText(descText, 0, descriptionView.getText().length()));
        if (newWidth != descriptionWidth) {
            descriptionWidth = newWidth;
            requestLayout();
        }
    }


    public void setPlayButtonVisible(boolean visible) {
        playButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressBarVisible(boolean visible) {
        if (visible) {
            // Returning early keeps the 100 ms fade-in from replaying on every call while the bar
            // is already shown.
            if (progressBar.getVisibility() == VISIBLE)
                return;
            progressBar.setVisibility(VISIBLE);
            ObjectAnimator.ofFloat(progressBar, View.ALPHA, 0, 1).setDuration(100).start();
        } else progressBar.setVisibility(GONE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public Drawable getCancelDrawable() {
        return ThemeColors.getInstance().getDrawable(R.drawable.ic_cancel_28);
    }

    @Override
    public Drawable getPendingDrawable() {
        return ThemeColors.getInstance().getDrawable(R.drawable.ic_expire_32);
    }

    @Override
    public int getProgressColor() {
        return ThemeColors.getInstance().getColor(R.color.chat_video_pending_progress);
    }

    @Override
    public int getProgressPadding() {
        return DensityUtil2.dpToPx(1);
    }

    @Override
    public int getProgressStrokeWidth() {
        return DensityUtil2.dpToPx(1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int finalWidth;
        int finalHeight = getParentMeasureHeight();
        // Adds spacing when the base height is only the padding (nothing drawn above the audio
        // content), otherwise verticalPadding; onLayoutContent applies the same rule through top
        // == getPaddingTop().
        finalHeight += finalHeight == getPaddingBottom() + getPaddingTop() ? spacing : verticalPadding;
        // Width left for the title once the spacing on both sides and the button column (small
        // icon, play button, horizontal padding) are removed.
        int childWidthLimit = contentWidth - spacing * 2 - playButtonSize - smallIconSize - horizontalPadding;
        TextPaint titlePaint = titleView.getPaint();
        // The title is measured exactly to its text width but capped at the limit, so long names
        // get the middle ellipsis.
        titleView.measure(MeasureSpec.makeMeasureSpec((int) Math.min(childWidthLimit, titlePaint.measureText(titleView.getText(), 0, titleView.getText().length())), MeasureSpec.EXACTLY), heightMeasureSpec);
        descriptionView.measure(MeasureSpec.makeMeasureSpec(descriptionWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(descriptionHeight, MeasureSpec.EXACTLY));

        // Example in pixels: minWidth 180, spacing 8, button 32, small icon 8, padding 10, title
        // 60 and description 40 give max(164, 60 + 16 + 32 + 8 + 10 = 126) = 164.
        int maxContentWidth = Math.max(minWidth - spacing * 2, (Math.max(titleView.getMeasuredWidth(), descriptionView.getMeasuredWidth()) + spacing * 2 + playButtonSize + smallIconSize + horizontalPadding));
        finalWidth = computeContentWidth2(maxContentWidth);

        if (progressBar.getVisibility() == VISIBLE) {
            // The bar spans the text column: the final width minus padding, the button column and
            // spacing.
            progressBar.measure(MeasureSpec.makeMeasureSpec(finalWidth - getPaddingStart() - getPaddingEnd() - playButtonSize - smallIconSize - spacing * 2 - horizontalPadding, MeasureSpec.EXACTLY), heightMeasureSpec);
            finalHeight += progressBar.getMeasuredHeight() + progressBarMargin * 2;
        }

        // Adds the title and description heights, a 3dp gap and bottom spacing.
        finalHeight += titleView.getMeasuredHeight() + descriptionView.getMeasuredHeight() + DensityUtil2.dpToPx(3) + spacing;

        if (playButton.getVisibility() == VISIBLE) {
            playButton.measure(MeasureSpec.makeMeasureSpec(smallIconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(smallIconSize, MeasureSpec.EXACTLY));
        }

        int buttonSizeMeasureSpec = MeasureSpec.makeMeasureSpec(playButtonSize, MeasureSpec.EXACTLY);
        if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE) {
            pendingIcon.measure(buttonSizeMeasureSpec, buttonSizeMeasureSpec);
        }

        if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE) {
            cancelIcon.measure(buttonSizeMeasureSpec, buttonSizeMeasureSpec);
        }

        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.measure(buttonSizeMeasureSpec, buttonSizeMeasureSpec);
        }

        if (contentTextView != null && contentTextView.getVisibility() == VISIBLE) {
            contentTextView.measure(MeasureSpec.makeMeasureSpec(maxContentWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            finalHeight += contentTextView.getMeasuredHeight();
            // If the caption's last line plus the footer does not fit in maxContentWidth, the
            // footer drops to its own row and adds its height minus spacing; otherwise it shares
            // the last line and adds nothing.
            if ((contentTextView.getPaddingStart() + contentTextView.getPaddingEnd() + (int) contentTextView.getLayout().getLineWidth(contentTextView.getLineCount() - 1) + smallSpacing + footerView.getMeasuredWidth()) > maxContentWidth)
                finalHeight += footerView.getMeasuredHeight() - spacing;
        } else finalHeight += footerView.getMeasuredHeight();

        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Returns the outer width: the widest of the title block and the sender, forward and quote
     * views, plus padding and spacing on both sides; the inner maximum is also passed to
     * setMaxContentWidth.
     */
    public final int computeContentWidth2(int maxTitleWidth) {
        int maxSenderWidth = getMeasuredSenderViewWidth();
        int maxForwardWidth = getMeasuredForwardViewWidth();
        int maxQuoteWidth = getMeasuredQuoteViewWidth();

        int max = maxTitleWidth;
        max = Math.max(max, maxSenderWidth);
        max = Math.max(max, maxForwardWidth);
        max = Math.max(max, maxQuoteWidth);
        setMaxContentWidth(max);
        return max + getPaddingStart() + getPaddingEnd() + spacing * 2;
    }

    @Override
    public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
        super.onLayoutContent(changed, left, top, right, bottom);
        int startY = top, l;
        startY += top == getPaddingTop() ? spacing : verticalPadding;
        l = left + spacing;
        // r is the left edge of the play/status icons, l the left edge of the text column
        int r = l + smallIconSize;
        int t = startY;
        int b;
        l = r + playButtonSize;

        l += horizontalPadding;
        b = t + titleView.getMeasuredHeight();
        titleView.layout(l, t, l + titleView.getMeasuredWidth(), b);
        // Leaves a 1px gap under each row of the text column.
        t = b + 1;

        if (progressBar.getVisibility() == VISIBLE) {
            b = t + progressBarMargin + progressBar.getMeasuredHeight();
            progressBar.layout(l, t + progressBarMargin, l + progressBar.getMeasuredWidth(), b);
            // Leaves a gap below the bar of the bar margin plus 1px.
            t = b + 1 + progressBarMargin;
        }

        b = t + descriptionView.getMeasuredHeight();
        descriptionView.layout(l, t, l + descriptionView.getMeasuredWidth(), b);
        // Centers the button slot against the text column: startY 10, description bottom 70 and
        // button 32 give t = 10 + (60 - 32) / 2 = 24.
        t = startY + (b - startY - playButtonSize) / 2;


        // All four icons share the same square slot; which ones show depends on visibility set by
        // the setters and the base class.
        if (playButton != null && playButton.getVisibility() == VISIBLE) {
            playButton.layout(r, t, r + playButtonSize, t + playButtonSize);
        }

        if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE) {
            pendingIcon.layout(r, t, r + playButtonSize, t + playButtonSize);
        }

        if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE) {
            cancelIcon.layout(r, t, r + playButtonSize, t + playButtonSize);
        }

        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.layout(r, t, r + playButtonSize, t + playButtonSize);
        }

        if (contentTextView != null && contentTextView.getVisibility() == VISIBLE) {
            // The caption starts at the bubble's left spacing, not under the text column, and sits
            // 2dp below the description.
            l = left + spacing;
            b += DensityUtil2.dpToPx(2);
            contentTextView.layout(l, b, l + contentTextView.getMeasuredWidth(), b + contentTextView.getMeasuredHeight());
        }
    }

    public void setPlayBtnClickListener(OnClickListener playBtnClickListener) {
        playButton.setOnClickListener(playBtnClickListener);
    }

    /**
     * Null or empty text hides an existing caption; the first non-empty text creates it with 4dp
     * padding and the common text settings.
     */
    public void setContentText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            if (contentTextView != null) {
                contentTextView.setVisibility(GONE);
            }
        } else {
            if (contentTextView == null) {
                contentTextView = new ConversationTextView(getContext());
                setCommonTextInfos(contentTextView);
                int p = DensityUtil2.dp2px(4);
                contentTextView.setPadding(p, p, p, p);
                addView(contentTextView);
            } else {
                contentTextView.setVisibility(VISIBLE);
            }
            contentTextView.setText(text);
        }
    }

    public void setDescription(CharSequence description) {
        // Updates are dropped while expired so the unavailable text stays.
        if (expired) return;
        setDescriptionText(description);
    }

    @Override
    public void setExpired(boolean expired) {
        super.setExpired(expired);
        // Expiry replaces the description, deactivates it, shows the expired icon in a visible
        // play slot and hides the progress bar.
        if (expired) {
            setDescriptionText(getContext().getString(R.string.chat_attachment_unavailable));
            descriptionView.setActivated(false);
            playButton.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_expired_32));
            progressBar.setVisibility(GONE);
            setPlayButtonVisible(true);
        } else {
            descriptionView.setActivated(true);
            playButton.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_play_track_32));
        }
    }

    public void setName(CharSequence name) {
        titleView.setText(name);
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);

        Drawable progressDrawable;
        // Reads the field after super.setOutgoing has stored the new value.
        if (this.outgoing) {
            this.descriptionView.setTextColor(ThemeColors.getInstance().getColor(R.color.chat_media_description_outgoing));
            progressDrawable = ThemeColors.getInstance().getDrawable(R.drawable.file_audio_track_outgoing);
        } else {
            this.descriptionView.setTextColor(ThemeColors.getInstance().getColor(R.color.chat_media_description));
            progressDrawable = ThemeColors.getInstance().getDrawable(R.drawable.file_audio_track);
        }
        // On API 23 and above the first two layers are resized to 3dp and centered vertically,
        // which requires the drawable to have at least two layers.
        if (progressDrawable instanceof LayerDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LayerDrawable drawable = (LayerDrawable) progressDrawable;
            drawable.setLayerHeight(0, DensityUtil2.dpToPx(3));
            drawable.setLayerHeight(1, DensityUtil2.dpToPx(3));
            drawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            drawable.setLayerGravity(1, Gravity.CENTER_VERTICAL);
        } else {
            // Without layer sizing support, limit the track height through ProgressBar's private fields
            try {
                // Two superclass steps up from SeekBar reach ProgressBar, which holds the min and
                // max height fields; if either lookup fails, the error is printed and the drawable
                // is still applied below.
                Class cls = progressBar.getClass().getSuperclass().getSuperclass();
                Field maxHeightField = cls.getDeclaredField("mMaxHeight");
                maxHeightField.setAccessible(true);
                maxHeightField.set(progressBar, DensityUtil2.dpToPx(3));
                Field minHeightField = cls.getDeclaredField("mMinHeight");
                minHeightField.setAccessible(true);
                minHeightField.set(progressBar, DensityUtil2.dpToPx(3));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        progressBar.setProgressDrawable(progressDrawable);
    }

    public void setPlayState(boolean isPlaying) {
        // Ignored while expired so the expired icon is not replaced by play or pause.
        if (expired) return;
        if (isPlaying) {
            playButton.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_pause_32));
        } else {
            playButton.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_play_track_32));
        }
    }

}
