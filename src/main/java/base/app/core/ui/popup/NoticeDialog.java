package base.app.core.ui.popup;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * The privacy notice a user must accept before using the app. Agreeing is stored; disagreeing
 * closes the screen that asked.
 */
public class NoticeDialog extends AlertDialog {

    public NoticeDialog(Context context) {
        super(context);
        setTitle(R.string.notice_dialog_title);
        setMessage(context.getString(R.string.notice_dialog_message));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.notice_dialog_agree),
                (dialog, which) -> PreferenceUtil.setPrivacyAccepted(context, true));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.notice_dialog_disagree), (dialog, which) -> {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }
}
