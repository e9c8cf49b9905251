package app.ant.core.util.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask that shows a progress dialog (title and message from string resources) while it
 * runs and closes it when it is done.
 */
public abstract class ProgressTask<T, U, V> extends AsyncTask<T, U, V> {

    private final Context context;
    private final int titleRes;
    private final int messageRes;
    private ProgressDialog progressDialog;

    public ProgressTask(Context context, int titleRes, int messageRes) {
        this.context = context;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onPreExecute() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = ProgressDialog.show(context, context.getString(titleRes), context.getString(messageRes), true);
    }

    @Override
    protected void onPostExecute(V result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of its activity is already gone.
            }
        }
        progressDialog = null;
    }
}
