package app.base.core.ui.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;

import io.reactivex.Flowable;

/**
 * Starts a mute: asks how long the chat stays quiet and emits when that ends (ms), or -1 for
 * good. Nothing is emitted when the user backs out.
 */
public class AsyncTaskChain {

    private static final long HOUR = 60L * 60 * 1000;

    /** The choices, in the order of R.array.mute_durations. */
    private static final long[] DURATIONS = {HOUR, 8 * HOUR, 24 * HOUR, 7 * 24 * HOUR, -1};

    public static Flowable<Long> start(Activity activity) {
        return Flowable.create(emitter -> {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.mute_dialog_title)
                    .setItems(R.array.mute_durations, (d, which) -> {
                        long duration = DURATIONS[which];
                        emitter.onNext(duration == -1 ? -1 : System.currentTimeMillis() + duration);
                        emitter.onComplete();
                    })
                    .setOnCancelListener(d -> emitter.onComplete())
                    .create();
            emitter.setCancellable(dialog::dismiss);
            dialog.show();
        }, io.reactivex.BackpressureStrategy.LATEST);
    }
}
