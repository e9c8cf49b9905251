package app.shared.core.ui.options;

import android.app.Activity;
import android.app.AlertDialog;

import com.beltadex.ant.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * What to do with a piece of text selected in a message: 1 open it as a link, 2 copy the
 * message. The choice is emitted once; dismissing the dialog completes without a choice.
 */
public class OptionDialog {

    private final Activity activity;

    public OptionDialog(Activity activity) {
        this.activity = activity;
    }

    public Flowable<Integer> show(String text) {
        return Flowable.create(emitter -> {
            String[] options = {activity.getString(R.string.text_option_open_link), activity.getString(R.string.text_option_copy)};
            new AlertDialog.Builder(activity)
                    .setTitle(text)
                    .setItems(options, (dialog, which) -> {
                        emitter.onNext(which + 1);
                        emitter.onComplete();
                    })
                    .setOnCancelListener(dialog -> emitter.onComplete())
                    .show();
        }, BackpressureStrategy.LATEST);
    }
}
