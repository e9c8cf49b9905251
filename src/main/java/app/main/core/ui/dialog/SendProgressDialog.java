package app.main.core.ui.dialog;

import android.content.Context;

import app.modules.core.ui.media.MediaDialog;

/** The progress of sending gallery media one message each. */
public class SendProgressDialog extends MediaDialog {

    public SendProgressDialog(Context context) {
        super(context);
    }
}
