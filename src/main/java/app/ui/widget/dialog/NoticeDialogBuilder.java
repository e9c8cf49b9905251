package app.ui.widget.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.util.rx.ResultObserver;

/**
 * A notice with a title, a message and one button; whoever shows it hears when it is closed.
 */
public class NoticeDialogBuilder {

    private final Activity activity;
    private CharSequence title;
    private CharSequence message;

    public NoticeDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public NoticeDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public NoticeDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public NoticeDialog build() {
        return new NoticeDialog(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create());
    }

    /** The notice, shown once built. */
    public static class NoticeDialog {

        private final AlertDialog dialog;

        NoticeDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /** Shows the notice; the observer completes when it is closed. */
        public void show(ResultObserver<?> observer) {
            dialog.setOnDismissListener(d -> observer.onComplete());
            dialog.show();
        }
    }
}
