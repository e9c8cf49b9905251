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
    }
}
