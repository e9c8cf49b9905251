package app.ant.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import org.whispersystems.signalservice.internal.push.CustomStatus;

/**
 * Shows a contact's custom status (its emoji and text) when the status in a chat is tapped.
 */
public class CustomStatusDialog extends AlertDialog {

    public CustomStatusDialog(Context context, CustomStatus status) {
        super(context);
        StringBuilder text = new StringBuilder();
        if (status != null) {
            if (!TextUtils.isEmpty(status.getEmoji())) text.append(status.getEmoji()).append(' ');
            if (!TextUtils.isEmpty(status.getName())) text.append(status.getName());
        }
        setMessage(text.toString().trim());
        setCanceledOnTouchOutside(true);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
