/*
 * Shows one of four delivery states as an icon with a matching content description, or hides
 * itself. Every state setter goes through show, which sets both and makes the view visible again
 * after setNone. setRead checks readIndicatorType, so setReadIndicatorType has to run before
 * setRead for the setting to change the icon.
 */
package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.beltadex.ant.R;

/**
 * The state of an outgoing message: pending, sent, delivered or read. With the read indicator
 * turned off (type 0), a read message shows as delivered.
 */
public class DeliveryStatusView extends AppCompatImageView {

    /**
     * Starts at 1, so read messages show the read icon until a type is set. Only 0 changes that,
     * and any other value acts like 1.
     */
    private int readIndicatorType = 1;

    public DeliveryStatusView(Context context) {
        super(context);
    }

    public DeliveryStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadIndicatorType(int type) {
        this.readIndicatorType = type;
    }

    public void setNone() {
        setVisibility(View.GONE);
    }

    public void setPending() {
        show(R.drawable.ic_delivery_pending, R.string.DeliveryStatusView_pending);
    }

    public void setSent() {
        show(R.drawable.ic_delivery_sent, R.string.DeliveryStatusView_sent);
    }

    public void setDelivered() {
        show(R.drawable.ic_delivery_delivered, R.string.DeliveryStatusView_delivered);
    }

    public void setRead() {
        if (readIndicatorType == 0) {
            setDelivered();
        } else {
            show(R.drawable.ic_delivery_read, R.string.DeliveryStatusView_read);
        }
    }

    private void show(int drawableRes, int descriptionRes) {
        setImageResource(drawableRes);
        setContentDescription(getContext().getString(descriptionRes));
        setVisibility(View.VISIBLE);
    }
}
