/*
 * Lays out three small texts in a row (an optional status, the time, and a delivery mark) and
 * chooses the mark and its colours from the current state. That state is whether the message is
 * outgoing, whether the footer sits over media, and the delivery state or the transfer mode. The
 * style, state and mode setters record their value and then re-run showDeliveryState, so the mark
 * follows the latest values. In progress mode that method returns early, which leaves the
 * percentage from setProgress on screen until setProgress(false) switches back.
 */
package com.beltadex.ant.ui.chat.conversation_items.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.ant.util.DensityUtil2;

/**
 * The footer in the bottom-right corner of a bubble: an optional status text, the message time
 * and, for outgoing messages, the delivery state (clock = pending, one tick = sent, two ticks =
 * delivered, two blue ticks = read, "!" = failed).
 */
public class ConversationStateFooterView extends LinearLayout {

    /**
     * Any int outside these values shows no mark, through the default branch.
     */
    public static final int STATE_NONE      = 0;
    public static final int STATE_PENDING   = 1;
    public static final int STATE_SENT      = 2;
    public static final int STATE_DELIVERED = 3;
    public static final int STATE_READ      = 4;
    public static final int STATE_FAILED    = 5;

    /** Shown in place of the ticks while a transfer runs. */
    public static final int MODE_STATE    = 0;
    public static final int MODE_PROGRESS = 1;

    public TextView statusText;
    public TextView dateText;
    public TextView deliveryText;

    /**
     * This starts false, so no delivery mark appears until setFooterStyle is called with outgoing
     * true.
     */
    private boolean outgoing;
    private boolean overMedia;
    private int deliveryState = STATE_NONE;
    private int mode = MODE_STATE;

    public ConversationStateFooterView(Context context) {
        this(context, null);
    }

    public ConversationStateFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        statusText = newText(context);
        statusText.setVisibility(GONE);
        dateText = newText(context);
        deliveryText = newText(context);
        deliveryText.setVisibility(GONE);
        addView(statusText);
        addView(dateText);
        addView(deliveryText);
    }

    private TextView newText(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setSingleLine(true);
        view.setPadding(DensityUtil2.dp2px(2), 0, 0, 0);
        return view;
    }

    /**
     * Outgoing footers show the delivery state. A footer over media (an image without caption)
     * gets a dark background and light text so it stays readable.
     */
    public void setFooterStyle(boolean outgoing, boolean overMedia) {
        this.outgoing = outgoing;
        this.overMedia = overMedia;
        int color = overMedia ? Color.WHITE : Color.GRAY;
        statusText.setTextColor(color);
        dateText.setTextColor(color);
        if (overMedia) {
            setBackgroundColor(0x66000000);
            int padding = DensityUtil2.dp2px(4);
            setPadding(padding, 0, padding, 0);
        } else {
            // Clears the over-media background and padding, so a reused footer does not keep that
            // look.
            setBackground(null);
            setPadding(0, 0, 0, 0);
        }
        showDeliveryState();
    }

    public void setDate(CharSequence date) {
        dateText.setText(date);
    }

    public void setDeliveryState(int state) {
        this.deliveryState = state;
        showDeliveryState();
    }

    public int getDeliveryState() {
        return deliveryState;
    }

    /**
     * The style is applied first and the state second, so the final redraw of the mark uses both
     * the new state and its matching colour.
     */
    public void updateDeliveryState(int state, boolean overMedia) {
        this.overMedia = overMedia;
        setFooterStyle(outgoing, overMedia);
        setDeliveryState(state);
    }

    /**
     * Setting the mode alone redraws nothing; setFooterStyle refreshes the mark, and in MODE_STATE
     * that shows the stored delivery state.
     */
    public void setMode(int mode, boolean overMedia) {
        this.mode = mode;
        setFooterStyle(outgoing, overMedia);
    }

    /**
     * While sending, the delivery place shows the transfer progress in percent.
     */
    public void setProgress(boolean sending, float progress) {
        if (sending) {
            mode = MODE_PROGRESS;
            deliveryText.setVisibility(VISIBLE);
            deliveryText.setTextColor(overMedia ? Color.WHITE : Color.GRAY);
            // Progress is treated as a fraction: 0.374 becomes Math.round(37.4) = 37 and shows as
            // "37%".
            deliveryText.setText(Math.round(progress * 100) + "%");
        } else {
            mode = MODE_STATE;
            showDeliveryState();
        }
    }

    private void showDeliveryState() {
        // In progress mode the percentage owns deliveryText, so state changes are stored but not
        // shown until setProgress(false) is called.
        if (mode == MODE_PROGRESS) return;
        // Incoming footers, and outgoing ones in STATE_NONE, hide the mark.
        if (!outgoing || deliveryState == STATE_NONE) {
            deliveryText.setVisibility(GONE);
            return;
        }
        deliveryText.setVisibility(VISIBLE);
        int normal = overMedia ? Color.WHITE : Color.GRAY;
        switch (deliveryState) {
            case STATE_PENDING:
                deliveryText.setText("\u25F7");
                deliveryText.setTextColor(normal);
                break;
            case STATE_SENT:
                deliveryText.setText("\u2713");
                deliveryText.setTextColor(normal);
                break;
            case STATE_DELIVERED:
                deliveryText.setText("\u2713\u2713");
                deliveryText.setTextColor(normal);
                break;
            // Read uses the same double tick as delivered; only the blue colour tells the two
            // apart.
            case STATE_READ:
                deliveryText.setText("\u2713\u2713");
                deliveryText.setTextColor(0xFF2D8CF0);
                break;
            case STATE_FAILED:
                deliveryText.setText("!");
                deliveryText.setTextColor(Color.RED);
                break;
            default:
                deliveryText.setVisibility(GONE);
                break;
        }
    }
}
