package app.main.core.widget.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.internal.push.User;

import java.io.IOException;

/**
 * Fetches the signed-in user's own profile from the server and hands its profile name to the
 * callback on the main thread, with status 0 when the fetch went through and 1 when it failed
 * (the name is then null).
 */
public class ProfileFetchTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = ProfileFetchTask.class.getSimpleName();

    private static final int FETCHED = 0;
    private static final int FAILED = 1;

    public interface Callback {
        void onResult(Integer statusCode, String profileName);
    }

    private final Context context;
    private final Callback callback;
    private int statusCode = FAILED;

    public ProfileFetchTask(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            User profile = AccountManagerFactory.createAccountManager(context)
                    .getProfile(PreferenceUtil.getLocalNumber(context));
            statusCode = FETCHED;
            return profile.getName();
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String profileName) {
        callback.onResult(statusCode, profileName);
    }
}
