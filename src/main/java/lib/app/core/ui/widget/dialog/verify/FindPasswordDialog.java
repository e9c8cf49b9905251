package lib.app.core.ui.widget.dialog.verify;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;

import com.beltadex.ant.R;

/**
 * Asks how a forgotten two-step password is to be recovered when the account has both a
 * recovery email and a recovery phone number; the choice goes to the listener.
 */
public class FindPasswordDialog extends AppCompatDialog {

    public interface FindPasswordListener {
        void onEmailRecovery();

        void onPhoneRecovery();
    }

    private FindPasswordListener listener;

    public FindPasswordDialog(Context context) {
        super(context);
    }

    public void setListener(FindPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_find_password);
        findViewById(R.id.find_password_by_email).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onEmailRecovery();
        });
        findViewById(R.id.find_password_by_phone).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onPhoneRecovery();
        });
        findViewById(R.id.find_password_cancel).setOnClickListener(v -> dismiss());
    }
}
