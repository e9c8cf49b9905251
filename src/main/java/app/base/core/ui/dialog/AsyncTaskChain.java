package app.base.core.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.beltadex.ant.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Chains of a user's choice and the work it starts.
 */
public class AsyncTaskChain {

    /** Mute durations offered, in hours; -1 for good. */
    private static final int[] MUTE_HOURS = {1, 8, 24, -1};

    /**
     * Asks how long to mute for; emits when the mute ends (milliseconds, -1 for good) once the user
     * picked, nothing when the choice is dismissed.
     */
    public static Flowable<Long> showMuteTimePicker(Activity activity) {
        return Flowable.create(emitter -> {
            String[] choices = activity.getResources().getStringArray(R.array.group_mute_durations);
            new AlertDialog.Builder(activity)
                    .setItems(choices, (d, which) -> {
                        int hours = MUTE_HOURS[which];
                        emitter.onNext(hours == -1 ? -1L : System.currentTimeMillis() + hours * 60 * 60 * 1000L);
                        emitter.onComplete();
                    })
                    .setOnCancelListener(d -> emitter.onComplete())
                    .show();
        }, BackpressureStrategy.LATEST);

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
