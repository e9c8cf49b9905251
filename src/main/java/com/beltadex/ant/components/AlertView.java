/*
 * Switches one image between hidden and four alert states. Each state setter passes a drawable and
 * a description string to show, which sets both and makes the view visible. Failed and partially
 * failed use the same drawable, and so do the two pending states, so only the content description
 * tells each pair apart.
 */
package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.beltadex.ant.R;

/**
 * The mark beside a chat-list row whose last message needs attention: it failed (wholly or for
 * some members) or waits for approval or confirmation. Hidden otherwise.
 */
public class AlertView extends AppCompatImageView {

    public AlertView(Context context) {
        super(context);
    }

    public AlertView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GONE, not INVISIBLE, so the row gives the mark's space back to the views beside it.
     */
    public void setNone() {
        setVisibility(View.GONE);
    }

    public void setFailed() {
        show(R.drawable.ic_alert_failed, R.string.AlertView_message_failed);
    }

    public void setPartialFailed() {
        show(R.drawable.ic_alert_failed, R.string.AlertView_message_partially_failed);
    }

    public void setPendingApproval() {
        show(R.drawable.ic_alert_pending, R.string.AlertView_pending_approval);
    }

    public void setPendingConfirmation() {
        show(R.drawable.ic_alert_pending, R.string.AlertView_pending_confirmation);
    }

    private void show(int drawableRes, int descriptionRes) {
        setImageResource(drawableRes);
        setContentDescription(getContext().getString(descriptionRes));
        setVisibility(View.VISIBLE);
    }
}
