/*
 * Makes one server request off the main thread. doInBackground fetches the group through the
 * account manager and turns it into JSON, and onPostExecute passes the outcome to the callback on
 * the main thread. A null string stands for failure, so the result code comes from that string
 * alone.
 */
package app.common.core.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;

import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;

/**
 * Asks the server for a group as it is now; the callback gets 0 and the group (JSON) on success,
 * 1 and null otherwise.
 */
public class GroupInfoTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onResult(Integer result, String realm);
    }

    private static final String TAG = GroupInfoTask.class.getSimpleName();

    private final Context context;
    private final String groupId;
    private final Callback callback;

    public GroupInfoTask(Context context, String groupId, Callback callback) {
        // Keeps the application context, so the task holds no reference to the caller's screen
        // while it runs.
        this.context = context.getApplicationContext();
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return JsonUtil.toJson(AccountManagerFactory.get(context).getGroup(groupId));
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String group) {
        callback.onResult(group == null ? 1 : 0, group);
    }
}
