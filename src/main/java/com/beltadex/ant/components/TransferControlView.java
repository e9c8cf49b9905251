/*
 * Stacks two 48dp children at the center of a FrameLayout: a progress ring and a text download
 * button. setSlide chooses from the slide's transfer state which of them shows, at most one at a
 * time. Taps on the ring go to the cancel listener, and taps on the button go straight to the
 * download listener.
 */
package com.beltadex.ant.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.ui.view.RingProgressView;
import com.beltadex.ant.util.DensityUtil2;

/**
 * The control over an attachment that is not on the device yet: a download button while it waits
 * or has failed, a progress ring (tap to cancel) while it transfers, nothing once it is done.
 */
public class TransferControlView extends FrameLayout {

    private final RingProgressView progressWheel;
    private final TextView downloadButton;
    /**
     * Read at click time, so it can be set after construction. While it is null, taps on the ring
     * do nothing.
     */
    private OnClickListener cancelListener;

    public TransferControlView(Context context) {
        this(context, null);
    }

    public TransferControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = DensityUtil2.dp2px(48);
        progressWheel = new RingProgressView(context);
        progressWheel.setStrokeWidth(DensityUtil2.dp2px(3));
        // Both children start hidden, so nothing shows until setSlide is called.
        progressWheel.setVisibility(GONE);
        progressWheel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onClick(v);
        });
        addView(progressWheel, new LayoutParams(size, size, Gravity.CENTER));
        downloadButton = new TextView(context);
        downloadButton.setText("\u2193");
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setGravity(Gravity.CENTER);
        // ARGB value with alpha 0x66 (102 of 255, about 40 percent) over black, a translucent
        // backdrop for the white arrow.
        downloadButton.setBackgroundColor(0x66000000);
        downloadButton.setVisibility(GONE);
        addView(downloadButton, new LayoutParams(size, size, Gravity.CENTER));
    }

    public RingProgressView getProgressWheel() {
        return progressWheel;
    }

    public void setSlide(Slide slide) {
        switch (slide.getTransferState()) {
            // While the transfer runs, the ring shows and animates and the button hides.
            case Attachment.TRANSFER_PROGRESS_STARTED:
                downloadButton.setVisibility(GONE);
                progressWheel.setVisibility(VISIBLE);
                progressWheel.start();
                break;
            // Pending and failed share one case, so the same button starts a first download or a
            // retry.
            case Attachment.TRANSFER_PROGRESS_PENDING:
            case Attachment.TRANSFER_PROGRESS_FAILED:
                // The ring is stopped before it is hidden so it does not keep animating out of
                // sight.
                progressWheel.stop();
                progressWheel.setVisibility(GONE);
                downloadButton.setVisibility(VISIBLE);
                break;
            // Every other state, done included, hides both children.
            default:
                progressWheel.stop();
                progressWheel.setVisibility(GONE);
                downloadButton.setVisibility(GONE);
                break;
        }
    }

    public void setDownloadClickListener(OnClickListener listener) {
        downloadButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(OnClickListener listener) {
        this.cancelListener = listener;
    }
}
