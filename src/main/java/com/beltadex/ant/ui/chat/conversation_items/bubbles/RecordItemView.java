/*
 * Draws a voice-message bubble: a RecordPlayerView button and a duration text side by side,
 * replaced by a text label once the message has expired. For outgoing bubbles the duration sits on
 * the left and the button on the right; incoming bubbles mirror this. Pending, cancel and progress
 * views are sized to the player's measured width and placed in the button's box. setText
 * remeasures the duration and requests layout only when its width changes, and
 * setVoiceDownloadState shows the button only after the download finishes.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.widgets.RecordPlayerView;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.util.DensityUtil2;

public class RecordItemView extends BaseTransmissionItemView {

    public TextView         durationView;
    public RecordPlayerView playerView;

    public TextView     expiredView;
    /**
     * Pixel width of the expired label's text, measured once when the label is created and used as
     * its exact measure width.
     */
    public int          expiredWidth;
    /**
     * Starts as the width of "00:00" in the duration paint and is replaced by setText, so the text
     * box is sized to the current text.
     */
    public int          durationWidth;

    /**
     * Lower bound (118dp) on content width when the bubble is not expired.
     */
    public int minWidth;

    public RecordItemView(Context context) {
        this(context, null, 0, 0);
    }

    public RecordItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public RecordItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecordItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public final void initViews(Context context) {
        minWidth = DensityUtil2.dp2px(118);
        this.durationView = new TextView(context);
        this.durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        this.durationView.setTextColor(ThemeColors.getInstance().getColor(R.color.text_color_record_item));
        durationWidth = (int) durationView.getPaint().measureText("00:00");
        // The zero width here does not matter, because onMeasure always measures the duration at
        // exactly durationWidth.
        this.durationView.setLayoutParams(new ViewGroup.LayoutParams(0, durationView.getLineHeight()));
        this.addView(this.durationView);
        this.playerView = new RecordPlayerView(context);
        this.addView(this.playerView);
    }

    @Override
    public Drawable getPendingDrawable() {
        return ThemeColors.getInstance().getDrawable(R.mipmap.icon_record_pending);
    }

    @Override
    public Drawable getCancelDrawable() {
        // Returns null, so no cancel drawable is supplied for voice bubbles.
        return null;
    }

    @Override
    public int getProgressColor() {
        return ThemeColors.getInstance().getColor(R.color.item_pending_progress_color);
    }

    /**
     * There are two paths. When expired, the width is the label plus three spacings, smallSpacing
     * and the footer width, which puts the footer beside the label. Otherwise the width is
     * max(minWidth, player + duration + 6 spacings); for example, at density 1 with spacing 4,
     * player 40 and duration 38 this gives 102, so 118 is used. Content height is the player size
     * plus 3dp.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeResult;
        int heightResult;
        measureFooterView(widthMeasureSpec, heightMeasureSpec);
        if (expiredView != null && expiredView.getVisibility() == View.VISIBLE) {
            expiredView.measure(MeasureSpec.makeMeasureSpec(expiredWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            sizeResult = expiredView.getMeasuredWidth() + spacing * 3 + smallSpacing + footerView.getMeasuredWidth();
            heightResult = expiredView.getMeasuredHeight() + spacing * 2;
        } else {
            sizeResult = 0;
            heightResult = 0;
            if (this.playerView.getVisibility() == View.VISIBLE) {
                this.playerView.measure(widthMeasureSpec, heightMeasureSpec);
            }
            this.durationView.measure(MeasureSpec.makeMeasureSpec(durationWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            // Status icons are square with side equal to the player's measured width, so they
            // cover the button exactly.
            int iconMeasure = MeasureSpec.makeMeasureSpec(playerView.getMeasuredWidth(), MeasureSpec.EXACTLY);
            if (pendingIcon != null && pendingIcon.getVisibility() == View.VISIBLE) {
                pendingIcon.measure(iconMeasure, iconMeasure);
            }
            if (cancelIcon != null && cancelIcon.getVisibility() == View.VISIBLE) {
                cancelIcon.measure(iconMeasure, iconMeasure);
            }
            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                progressView.measure(iconMeasure, iconMeasure);
            }
            sizeResult += Math.max(minWidth, this.playerView.getViewSize() + durationView.getMeasuredWidth() + spacing * 6);
            heightResult += this.playerView.getViewSize() + DensityUtil2.dp2px(3);
        }
        // Header views get the content width less two spacings, sharing the bubble's inner width.
        int widthWithBorder = sizeResult - spacing * 2;
        measureSenderView(MeasureSpec.makeMeasureSpec(widthWithBorder, MeasureSpec.AT_MOST), heightMeasureSpec);
        measureForwardView(MeasureSpec.makeMeasureSpec(widthWithBorder, MeasureSpec.AT_MOST), heightMeasureSpec);
        measureQuoteView(MeasureSpec.makeMeasureSpec(widthWithBorder, MeasureSpec.EXACTLY), heightMeasureSpec);

        sizeResult += getPaddingStart() + getPaddingEnd();
        heightResult += getParentMeasureHeight();
        // Adds one spacing when the height so far equals the vertical padding alone, and two
        // otherwise.
        if (heightResult == getPaddingTop() + getPaddingBottom()) {
            heightResult += spacing;
        } else {
            heightResult += 2 * spacing;
        }

        // Only the normal layout adds a spacing and the footer height below the content; when
        // expired the footer is already counted in the width beside the label.
        if (expiredView == null || expiredView.getVisibility() != View.VISIBLE) {
            heightResult += spacing + footerView.getMeasuredHeight();
        }

        setMeasuredDimension(sizeResult, heightResult);
    }

    /**
     * The label is created on first expiry and its text width is stored in expiredWidth. Expiry
     * hides both the player and the duration, but clearing it shows only the duration again; the
     * player stays hidden until setVoiceDownloadState(true).
     */
    @Override
    public void setExpired(boolean expired) {
        super.setExpired(expired);
        if (expired) {
            if (expiredView == null) {
                expiredView = new TextView(getContext());
                expiredView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                expiredView.setText(getContext().getString(R.string.message_voice_invalid));
                expiredView.setTextColor(ThemeColors.getInstance().getColor(R.color.file_status_color));
                expiredWidth = (int) expiredView.getPaint().measureText(expiredView.getText().toString());
                addView(expiredView);
            } else {
                expiredView.setVisibility(VISIBLE);
            }
            playerView.setVisibility(GONE);
            durationView.setVisibility(GONE);
        } else {
            if (expiredView != null) {
                expiredView.setVisibility(GONE);
            }
            durationView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setOutgoing(boolean isOutgoing) {
        super.setOutgoing(isOutgoing);
        // The player is told the direction, and the duration text is white for outgoing and black
        // for incoming bubbles.
        this.playerView.setOutgoing(isOutgoing);
        if (isOutgoing) {
            this.durationView.setTextColor(ThemeColors.getInstance().getColor(R.color.white));
        } else {
            this.durationView.setTextColor(ThemeColors.getInstance().getColor(R.color.black));
        }
    }

    public void setPlayState(boolean playState) {
        if (playState) {
            this.playerView.start();
        } else {
            this.playerView.stop();
        }
    }

    /**
     * Relayout happens only when the pixel width changes: "9:59" to "10:00" widens the text and
     * triggers it, while an update to text of equal width does not.
     */
    public void setText(CharSequence text) {
        this.durationView.setText(text);
        int textWidth = (int) durationView.getPaint().measureText(durationView.getText().toString());
        if (durationWidth != textWidth) {
            durationWidth = textWidth;
            requestLayout();
        }
    }

    /**
     * Hiding the player also stops onMeasure from re-measuring it.
     */
    public void setVoiceDownloadState(boolean downloadFinished) {
        if (downloadFinished) {
            playerView.setVisibility(VISIBLE);
        } else {
            playerView.setVisibility(GONE);
        }
    }

    /**
     * The content starts two spacings below t when it is at the top padding, with nothing above,
     * and one spacing below t otherwise. Each side is inset by two spacings.
     */
    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        super.onLayoutContent(changed, l, t, r, b);
        int top = t;
        if (t == getPaddingTop()) {
            top += spacing * 2;
        } else {
            top += spacing;
        }

        if (expiredView != null && expiredView.getVisibility() == View.VISIBLE) {
            int left = l + spacing * 2;
            expiredView.layout(left,
                    top,
                    left + expiredView.getMeasuredWidth(),
                    top + expiredView.getMeasuredHeight());
        } else {
            int left, right;
            int buttonLeft, buttonRight;
            if (outgoing) {
                left = l + spacing * 2;
                right = left + this.durationView.getMeasuredWidth();

                buttonRight = r - spacing * 2;
                buttonLeft = buttonRight - this.playerView.getViewSize();
            } else {
                buttonLeft = l + spacing * 2;
                buttonRight = buttonLeft + this.playerView.getViewSize();

                right = r - spacing * 2;
                left = right - this.durationView.getMeasuredWidth();
            }

            // Centres the text vertically on the button; for example, a 40px button and a 20px
            // line give textTop = top + 10.
            int textTop = top + (this.playerView.getViewSize() - this.durationView.getMeasuredHeight())/2;

            this.durationView.layout(left,
                    textTop,
                    right,
                    textTop + this.durationView.getMeasuredHeight());

            if (this.playerView.getVisibility() == View.VISIBLE) {
                this.playerView.layout(buttonLeft,
                        top,
                        buttonRight,
                        top + this.playerView.getViewSize());
            }

            // The status views take the button's box, so they cover it on whichever side the
            // direction puts it.
            if (pendingIcon != null && pendingIcon.getVisibility() == View.VISIBLE) {
                pendingIcon.layout(buttonLeft, top, buttonRight, top + this.playerView.getViewSize());
            }

            if (cancelIcon != null && cancelIcon.getVisibility() == View.VISIBLE) {
                cancelIcon.layout(buttonLeft, top, buttonRight, top + this.playerView.getViewSize());
            }

            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                progressView.layout(buttonLeft, top, buttonRight, top + this.playerView.getViewSize());
            }
        }
    }
}
