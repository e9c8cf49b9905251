package base.app.core.ui.common.push.token;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push settings kept on the device (SharedPreferences): the push token this device registered,
 * and how messages from strangers are handled (mode 0 allow, 1 filter, 2 reject; allow until
 * chosen).
 */
public class PushTokenStore {

    private static final String PREFERENCES        = "push_token_store";
    private static final String TOKEN              = "push_token";
    private static final String STRANGE_MESSAGE_MODE = "strange_message_mode";

    private static final PushTokenStore INSTANCE = new PushTokenStore();

    public static PushTokenStore getInstance() {
        return INSTANCE;
    }

    public void saveToken(Context context, String token) {
        preferences(context).edit().putString(TOKEN, token).apply();
    }

    public int getMode(Context context) {
        return preferences(context).getInt(STRANGE_MESSAGE_MODE, 0);
    }

    public void setMode(Context context, int mode) {
        preferences(context).edit().putInt(STRANGE_MESSAGE_MODE, mode).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
