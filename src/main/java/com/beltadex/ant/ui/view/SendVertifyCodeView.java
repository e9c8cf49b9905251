package com.beltadex.ant.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.beltadex.ant.R;

/**
 * The "send code" control of the verification screens. A tap asks the screen to send a code;
 * once the screen reports the code sent, the control counts down a minute and can't be tapped
 * until the count ends, then offers to resend.
 */
public class SendVertifyCodeView extends AppCompatTextView {

    private static final long COUNT_DOWN_MS = 60_000;
    private static final long TICK_MS = 1_000;

    public interface OnSendClickListener {
        void onSendClick();
    }

    private OnSendClickListener sendClickListener;
    private CountDownTimer countDownTimer;

    public SendVertifyCodeView(Context context) {
        this(context, null);
    }

    public SendVertifyCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.send_code_view_send);
        setOnClickListener(v -> {
            if (countDownTimer == null && sendClickListener != null) {
                sendClickListener.onSendClick();
            }
        });
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        this.sendClickListener = listener;
    }

    /** Back to the first state: no count running, "Send code" offered. */
    public void reset() {
        stopCountDown();
        setText(R.string.send_code_view_send);
        setEnabled(true);
    }

    /** Called once a code went out: the control waits a minute before it offers to resend. */
    public void startCountDown() {
        stopCountDown();
        setEnabled(false);
        setText(getContext().getString(R.string.send_code_view_countdown, COUNT_DOWN_MS / TICK_MS));
        countDownTimer = new CountDownTimer(COUNT_DOWN_MS, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished + TICK_MS - 1) / TICK_MS;
                setText(getContext().getString(R.string.send_code_view_countdown, seconds));
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                setText(R.string.send_code_view_resend);
                setEnabled(true);
            }
        }.start();
    }

    /** Cancels a running count, e.g. when the screen closes; the text stays as it is. */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
