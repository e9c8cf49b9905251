package shared.ant.app.ui.dialog;

import android.content.Context;

import app.modules.core.ui.media.MediaDialog;

/** The progress of sending gallery media as one message. */
public class ProgressDialog extends MediaDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
