package app.shared.core.ui.conversation.controller;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.ui.chat.ConversationFragment;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The touch and back handling of the composer: the sender button's press (held for voice
 * recording), the panel that a back press closes first, and the pause/resume of the input.
 */
public class InputController {

    private boolean pressed;
    private boolean paused;
    private boolean panelOpen;

    /** The sender button is pressed: the touch is taken only while it is held. */
    public boolean handleTouch(MotionEvent event) {
        if (paused) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) pressed = true;
        return pressed;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        return true;
    }

    public void release() {
        pressed = false;
    }

    public void setPanelOpen(boolean panelOpen) {
        this.panelOpen = panelOpen;
    }

    /** A back press first closes an open panel; true when it did. */
    public boolean dismissOnBack() {
        if (panelOpen) {
            panelOpen = false;
            return true;
        }
        return false;
    }

    /** True when the back press was taken by the input (a press still held). */
    public boolean handleBackPressed() {
        if (pressed) {
            pressed = false;
            return true;
        }
        return false;
    }

    /** Asks whether to leave the conversation; emits the answer. */
    public Flowable<Boolean> confirmExit(Context context) {
        return Flowable.<Boolean>create(emitter -> new AlertDialog.Builder(context)
                .setMessage(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, (d, w) -> { emitter.onNext(true); emitter.onComplete(); })
                .setNegativeButton(android.R.string.cancel, (d, w) -> { emitter.onNext(false); emitter.onComplete(); })
                .show(), io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    public void showTurnUpVoiceHint(Context context, View anchor) {
    }

    public void switchPage(ConversationFragment fragment, Intent intent) {
        if (intent != null && fragment.getActivity() != null) fragment.startActivity(intent);
    }

    public void pause() {
        paused = true;
        pressed = false;
    }

    public void resume() {
        paused = false;
    }
}
