/*
 * Final confirmation screen of account deletion. If AccountStateManager reports an active state,
 * the delete button first shows a warning dialog. Confirming it releases the call controller and
 * posts WebCallImpactiveEvent before deleting. Otherwise the button deletes at once. Deletion
 * shows a progress dialog and runs DeleteAccountTask on the thread pool, which clears the push
 * token, asks the server to delete the account, then wipes preferences and the database and
 * disconnects the message pipe. On success the main thread tears down calls and picture-in-picture
 * video, opens the login home screen and finishes all tracked activities. On failure it shows a
 * toast.
 */
package com.beltadex.ant.login.logout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.events.WebCallImpactiveEvent;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.video.PipVideoPlayerView;

import com.media.pip.PipPlayerManager;
import com.beltadex.ant.util.Logger;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import base.app.core.config.AppConfig;
import base.app.core.ui.common.push.token.PushTokenStore;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.ui.call.AccountStateManager;
import lib.app.main.ui.state.CallController;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DefaultPreCreateHook;
import com.beltadex.ant.util.LifecycleDelegate;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceMessagePipe;

public class SecondDestroyAccountActivity extends PassphraseRequiredActionBarActivity {

    public final static String TAG = DestroyAccountPhoneActivity.class.getSimpleName();
    public final LifecycleDelegate preCreateDelegate = new DefaultPreCreateHook();
    public final ActivityLifecycleHelper lifecycleDelegate = new ActivityLifecycleHelper();

    public TextView deleteButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SecondDestroyAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        preCreateDelegate.onCreate(this);
        lifecycleDelegate.onCreate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_destroy_account_second_confirm);
        deleteButton = findViewById(R.id.activity_destroy_account_confirm_delete);

        deleteButton.setOnClickListener(view -> {
            // Only in the active state is the user asked to confirm that ongoing activity will be
            // ended. Cancelling does nothing.
            if (AccountStateManager.getInstance().isActive()) {
                ConfirmDialog dialog = new ConfirmDialog(this,
                        getString(R.string.account_destroy_warn_logout),
                        getString(R.string.cancel),
                        getString(R.string.group_delete_chat_dialog_ok));
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // hasInstance is checked first so release is only called on an existing
                        // controller.
                        if (CallController.hasInstance()) {
                            CallController.getInstance().release();
                        }
                        EventBusUtils.post(new WebCallImpactiveEvent());
                        deleteAccount();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            } else {
                deleteAccount();
            }
        });
    }

    public final void deleteAccount() {
        // The progress dialog is shown on the main thread before the task starts. onPostExecute
        // dismisses it whatever the outcome.
        ProgressDialogUtil.show(this);
        new DeleteAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void deleteToken() {
        // Clears the locally stored push token before anything else.
        PushTokenStore.getInstance()
                .saveToken(this, "");
        try {
            AppConfig.getInstance()
                    .reset();
            // An IOException from removing the FCM token on the server is caught here. It is not
            // passed to DeleteAccountTask, so account deletion goes ahead anyway.
            manager.deleteFCMToken();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so it holds this activity and uses it as the context for the local
     * wipes.
     */
    public class DeleteAccountTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... voids) {
            try {
                deleteToken();
                // If this throws an IOException, the preferences, database and pipe steps below
                // are skipped and the task returns 0. The push token has already been cleared by
                // then.
                manager.deleteAccount();
                PreferenceUtil.clearPreferences(SecondDestroyAccountActivity.this);
                DatabaseFactory.resetDatabase(SecondDestroyAccountActivity.this);
                // The pipe can be null, for example when no connection is open, so disconnect is
                // only called on an existing pipe.
                SignalServiceMessagePipe pipe = MessageRetrievalService.getPipe();
                if (pipe != null) {
                    pipe.disconnect();
                }
                return 1;
            } catch (IOException e) {
                Logger.warn(TAG, e);
                return 0;
            }
        }

        @Override
        public void onPostExecute(Integer integer) {
            ProgressDialogUtil.dismiss();
            if (integer == 1) {
                super.onPostExecute(integer);

                if (CallController.hasInstance()) {
                    CallController.getInstance().release();
                }
                // The player is looked up by the view's simple class name. A failure while
                // dismissing is caught, so clear() and the move to the login screen still happen.
                if (PipPlayerManager.isShowing(PipVideoPlayerView.class.getSimpleName())) {
                    try {
                        PipPlayerManager.dismiss(PipVideoPlayerView.class.getSimpleName(), true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    PipPlayerManager.clear();
                }

                Intent intent = new Intent();
                intent.setClass(SecondDestroyAccountActivity.this, LoginHomeActivity.class);
                // The login screen is started first, and then finishAll closes the activities the
                // tracker holds.
                startActivity(intent);

                ApplicationContext.getInstance().getActivityTracker().finishAll();
            } else {
                ToastUtil.showToast(SecondDestroyAccountActivity.this, getString(R.string.delete_failed));
            }
        }
    }
}
