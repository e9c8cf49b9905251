/*
 * Runs the entry screen that must finish several network stages before the login or registration
 * screen may open. The stages are: learning the API and file domains, asking the server for an app
 * update, checking the license and enterprise app id when a custom server is saved, and exchanging
 * public keys for a session id. Each stage runs on an AsyncTask or a started service, and its
 * result comes back through onPostExecute, an EventBus event or a local broadcast, which starts
 * the next stage. proceedLogin, checkAppUpdate, handleUpdateInfo, exchangeKeys and
 * checkEnterpriseAppId pass control along this chain. Progress lives in shared public boolean
 * flags. onResume, the set-server link and the error dialog's cancel button reset them, so a click
 * always restarts from the first unfinished stage.
 */
package com.beltadex.ant.login.login.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.events.GetDomainEvent;
import com.beltadex.ant.events.GetEnterpriseDomainEvent;
import com.beltadex.ant.login.login.register.RegisterSwitchActivity;
import com.beltadex.ant.sealing.sealing.GetDomainService;
import com.beltadex.ant.sealing.sealing.GetEnterpriseDomainService;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.ui.setting.OnlineStatusChangeEvent;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.push.AccountManagerFactory;
import base.app.core.config.AppConfig;
import base.app.core.crypto.CryptoUtil;
import base.app.core.crypto.KeyExchange;
import base.app.core.crypto.KeyManager;
import lib.app.main.license.LicenseUtil;
import com.beltadex.ant.database.DatabaseFactory;
import base.app.core.enterprise.EnterpriseChecker;
import com.beltadex.ant.log.LogUtil;
import lib.app.main.network.state.NetworkStateUtil;
import lib.app.main.permission.PermissionUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import shared.app.core.ui.widget.dialog.AlertDialogBuilder;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import base.app.core.ui.popup.NoticeDialog;
import lib.app.main.ui.widget.UpdateDialog;
import lib.app.main.ui.task.UpdateDownloader;
import com.beltadex.ant.util.DensityUtil2;
import base.app.core.util.LogHelper;
import base.app.core.util.MigrationStore;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessagePipe;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.internal.push.ExchangePublicKeyData;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;
import org.whispersystems.signalservice.internal.push.UpdateInfo;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class LoginHomeActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Alias of the activity used as the Context for preferences, toasts and the broadcast manager,
     * including inside anonymous classes where this would mean the inner object.
     */
    public final Context context = this;

    // 服务器数据缓存
    public ServerData mServerData = null;
    /**
     * Records which button began the current attempt; the asynchronous completions in exchangeKeys
     * and checkEnterpriseAppId read them to choose between the login and registration screens.
     */
    public boolean mIsLoginClicked = false;
    public boolean mIsRegisterClicked = false;
    /**
     * Set true only by a successful key exchange and required by both navigation checks; showing
     * an update dialog clears it, and that dialog's cancel path runs exchangeKeys to set it again.
     */
    public boolean mIsUpdatePending = false;
    /**
     * Reset at every exchange result and set true only for result 0; the enterprise 200/204 path
     * requires it, so navigation there waits for a finished exchange.
     */
    public boolean mIsExchangeFinished = false;

    /**
     * Recreated from randomKey by both checkAppUpdate and exchangeKeys; exchangeKeys generates a
     * new key first, so the two calls may use different keys.
     */
    public SignalServiceAccountManager accountManager;
    public String randomKey;

    /**
     * checkUpdateSuccess is set when an update dialog is shown or an exchange succeeds,
     * exchangeSuccess only by a successful exchange, sealingSuccess once both domains are known;
     * login needs all three.
     */
    public boolean checkUpdateSuccess = false;
    public boolean exchangeSuccess = false;
    public boolean sealingSuccess = false;

    /**
     * Read once in onCreate from the relogin_type extra; 1 and 2 each build a dialog with its own
     * title, and any other value, 0 by default, builds none.
     */
    public int reloginType;
    public AlertDialogBuilder progressDialog;

    /**
     * Written by checkEnterpriseAppId: true after code 1, 200, 204 or an unlisted code. While
     * true, the navigation checks accept a saved server configuration. onResume does not reset it
     * or mIsExchangeFinished, so both carry over between visits.
     */
    public boolean mIsEnterpriseBlocked = false;
    public String appId;
    /**
     * Kept in a field so onDestroy can unregister the same instance from LocalBroadcastManager.
     */
    public BroadcastReceiver resultReceiver;
    /**
     * Last update answer; null means no check has succeeded yet, which makes proceedLogin and
     * onGetDomainEvent start one. It is written on a worker thread in checkAppUpdate and read on
     * the main thread afterwards.
     */
    public UpdateInfo updateInfo;
    /**
     * Kept so showErrorDialog can refuse to open a second dialog while this one is showing.
     */
    public ConfirmDialog errorDialog = null;

    public ImageView logoView;
    public TextView appNameView;
    public TextView appInfoView;
    public TextView serverInfoView;
    public Context activityContext;

    /**
     * Wipes the stored login on the thread pool: it clears all preferences, then sets logged-in
     * true and app-ready false, resets the message bundle status and the database, and disconnects
     * the pipe. It runs each time permissions are granted, and every onResume requests them.
     */
    private void clearLoginData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    PreferenceUtil.clearPreferences(LoginHomeActivity.this);
                    PreferenceUtil.setLoggedIn(LoginHomeActivity.this, true);
                    PreferenceUtil.setAppReady(LoginHomeActivity.this, false);
                    ApplicationContext.getInstance().setMessageBundleStatus(OnlineStatusChangeEvent.GetMessageBundleStatus.READY);

                    // The pipe reference is taken before the database reset and disconnected after
                    // it; a null pipe means there is nothing to disconnect.
                    SignalServiceMessagePipe messagePipe = MessageRetrievalService.getPipe();
                    DatabaseFactory.resetDatabase(LoginHomeActivity.this);

                    if (messagePipe != null) {
                        messagePipe.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure skips the remaining steps and is only printed; the user sees
                    // nothing.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint({"CheckResult", "StaticFieldLeak"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarState(true, 0);

        activityContext = this;
        EventBusUtils.register(this);
        setContentView(R.layout.activity_login_home);
        ApplicationContext.getInstance().registerActivity(LoginHomeActivity.this);

        reloginType = getIntent().getIntExtra("relogin_type", 0);
        // Both branches differ only in the title resource; the dialog is created only when the
        // builder is not already showing, and the empty ResultObserver ignores its answer.
        if (reloginType == 1) {
            progressDialog = new AlertDialogBuilder(LoginHomeActivity.this).setTitle(R.string.LinkedDeviceReject_title);
            if (!progressDialog.isShowing()) {
                progressDialog.create().subscribe(new ResultObserver<Boolean>() {
                });
            }
        } else if (reloginType == 2) {
            progressDialog = new AlertDialogBuilder(LoginHomeActivity.this).setTitle(R.string.LinkedDeviceReject_title2);
            if (!progressDialog.isShowing()) {
                progressDialog.create().subscribe(new ResultObserver<Boolean>() {
                });
            }
        }

        // Enterprise builds initialize their configuration before any view is wired or any stage
        // can start.
        if (AppConfig.getInstance().isEnterprise()) {
            AppConfig.getInstance().init();
        }

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        TextView setServer = (TextView) findViewById(R.id.set_server);
        // The set-server link is drawn underlined through its Paint flags rather than through
        // styled text.
        setServer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.set_server).setOnClickListener(this);

        logoView = (ImageView) findViewById(R.id.icon);
        appNameView = (TextView) findViewById(R.id.app_name);
        appInfoView = (TextView) findViewById(R.id.app_info);
        serverInfoView = (TextView) findViewById(R.id.server_info);

        // Registered here and unregistered in onDestroy, so download errors reach handleUpdateInfo
        // for the whole life of the activity.
        registerUpdateReceiver();

        // The notice opens on every creation until the privacy preference reports acceptance;
        // creation continues without waiting for it.
        if (!PreferenceUtil.isPrivacyAccepted(context)) {
            NoticeDialog dialog = new NoticeDialog(context);
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering from EventBus first keeps domain events from reaching a destroyed
        // activity.
        EventBusUtils.unregister(this);
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
        // Runs after super.onDestroy; passing false changes only the auto-login flag and leaves
        // the login-pending preference as it was.
        setAutoLoginState(false);

    }

    /**
     * Requests storage and phone-state permissions with a rationale message and image. Only a
     * granted callback is supplied; it runs clearLoginData, and nothing here handles a denial.
     */
    @SuppressLint({"InlinedApi", "StaticFieldLeak"})
    public final void requestPermissions() {
        LogHelper.info("LoginHomeActivity", "initializePermissions");
        PermissionUtil.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .rationale().
                rationaleMessage(getString(R.string.abc_permission_rationale), R.drawable.abc_permission_rationale)
                .onGranted(() -> {
                    clearLoginData();
                }).start();
    }

    /**
     * Enabling also clears the login-pending preference. exchangeKeys enables auto-login before
     * the exchange, and onDestroy disables it.
     */
    public final void setAutoLoginState(boolean enable) {
        PreferenceUtil.setAutoLogin(this, enable);
        if (enable) {
            PreferenceUtil.setLoginPending(this, false);
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onResume() {
        super.onResume();

        // Each return to the screen clears the stage flags, the cached answer and the click flags,
        // so the next click runs proceedLogin from the start.
        checkUpdateSuccess = false;
        exchangeSuccess = false;
        sealingSuccess = false;
        updateInfo = null;
        mIsLoginClicked = false;
        mIsRegisterClicked = false;
        mIsUpdatePending = false;
        requestPermissions();

        PreferenceUtil.setCheckPending(this, false);

        // A non-empty saved server JSON switches the header to that server's logo, name and info
        // and shows the server line; an empty value restores the default header and hides it.
        String serverInfo = PreferenceUtil.getServerData(context);
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                mServerData = JsonUtil.fromJson(serverInfo, ServerData.class);

                logoView.setImageResource(mServerData.getImageLogo());
                appNameView.setText(getString(R.string.login_interface_app) + mServerData.getAppName());
                // A blank server info keeps whatever text the view already had.
                if (!TextUtils.isEmpty(mServerData.getAppInfo())) {
                    appInfoView.setText(mServerData.getAppInfo());
                }
                serverInfoView.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                // On a parse failure, mServerData keeps its previous value and the header may be
                // only partly updated.
                e.printStackTrace();
            }
        } else {
            // A null mServerData also turns off the license checks in handleUpdateInfo and the
            // error dialog in onGetDomainEvent.
            mServerData = null;

            logoView.setImageResource(R.drawable.ic_proton_logo);
            appNameView.setText(R.string.login_interface_signal);
            appInfoView.setText(getString(R.string.login_interface_info, PreferenceUtil.getLocalNumber(context)));
            serverInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is closed when the screen leaves the foreground; a running task
        // still finishes and acts on its result.
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results go to PermissionUtil first; the two loops only log each permission name and each
        // grant code.
        PermissionUtil.handleResult(this, requestCode, permissions, grantResults);
        for (String permission : permissions) {
            LogHelper.info("LoginHomeActivity", "onRequestPermissionsResult" + " permissions" + permission);
        }
        for (int grantResult : grantResults) {
            LogHelper.info("LoginHomeActivity", "onRequestPermissionsResult" + " grantResults" + grantResult);
        }
    }

    @Override
    public boolean supportSlideBack() {
        // Not be swiped away
        return false;
    }

    /**
     * Listens on the local broadcast bus. Only the download-error action does anything: it sends
     * the cached updateInfo back through handleUpdateInfo, which goes through the update handling
     * again, or only closes the progress dialog when the answer is null.
     */
    public final void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROARCAST_CHECK_APK_UPDATE_RESULT");
        intentFilter.addAction("DownloadType.ERROR");

        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the download-error action passes both tests; the check-result action passes
                // the filter but is ignored here.
                if (!"ACTION_EXTRA_NOTIFY_INIT_DOMAIN".equals(intent.getAction())
                        && "DownloadType.ERROR".equals(intent.getAction())) {
                    handleUpdateInfo(updateInfo);
                }
            }
        };
        LocalBroadcastManager.getInstance(LoginHomeActivity.this.context).registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Asks the server for update information. When offline, it shows a toast and calls
     * handleUpdateInfo(null), so the flow stops until the next click. When online, the request
     * runs on the thread pool, and onPostExecute always passes the answer, possibly null, to
     * handleUpdateInfo.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkAppUpdate() {
        if (!NetworkStateUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, R.string.no_enable_network_connection_toast);
            handleUpdateInfo(null);
        } else {
            new AsyncTask<Void, Void, Void>() {
                // Filled only by the service-error and timeout branches; an empty value means
                // there is no specific message to show.
                public String errorMessage = "";

                @Override
                public Void doInBackground(Void... voids) {
                    try {
                        accountManager = AccountManagerFactory.create(context, "", randomKey);
                        try {
                            // The version string sent is fixed here; a returned website address is
                            // logged and stored only when it is non-empty.
                            updateInfo = accountManager.checkUpdateApk("1.4.27");
                            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getWebsiteAddress())) {
                                LogUtil.debug("LoginHomeActivity", "getWebsiteAddress:" + updateInfo.getWebsiteAddress());
                                PreferenceUtil.setWebsiteAddress(LoginHomeActivity.this, updateInfo.getWebsiteAddress());
                            }
                        } catch (ServiceErrorException e) {
                            errorMessage = String.format(getString(R.string.error_service), e.getMessage());
                        } catch (SocketTimeoutException e) {
                            // The timeout branch must come before IOException because
                            // SocketTimeoutException is an IOException; other I/O failures leave
                            // errorMessage empty and updateInfo null.
                            errorMessage = getString(R.string.time_out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    ProgressDialogUtil.dismiss();
                    // A specific error message takes priority over the generic check-failed toast;
                    // a non-null answer with no error shows no toast.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showToast(LoginHomeActivity.this, errorMessage);
                    } else if (updateInfo == null) {
                        ToastUtil.showToast(LoginHomeActivity.this, R.string.check_failed_toast);
                    }

                    handleUpdateInfo(updateInfo);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is dropped before any flag changes.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.login:
                mIsLoginClicked = true;
                LogHelper.info("LoginHomeActivity", "onClickLogin" + " checkUpdateSuccess:" + checkUpdateSuccess
                        + " exchangeSuccess:" + exchangeSuccess
                        + " mIsSealingSuccess:" + sealingSuccess);

                // Direct navigation needs all three stages done and either no saved server or a
                // set enterprise flag. Example: after a finished exchange with no saved server, a
                // tap opens LoginSwitchActivity at once. Otherwise proceedLogin advances the
                // missing stage, and exchangeKeys or checkEnterpriseAppId navigates later.
                if (checkUpdateSuccess &&
                        exchangeSuccess &&
                        sealingSuccess && (TextUtils.isEmpty(PreferenceUtil.getServerData(this.getBaseContext())) || mIsEnterpriseBlocked)) {
                    LoginSwitchActivity.start(LoginHomeActivity.this);
                } else {
                    proceedLogin();
                }
                break;
            case R.id.register:
                mIsRegisterClicked = true;
                // Clearing the login flag matters because the later completions test it before the
                // register flag.
                mIsLoginClicked = false;
                if (checkUpdateSuccess &&
                        exchangeSuccess &&
                        sealingSuccess && (TextUtils.isEmpty(PreferenceUtil.getServerData(this.getBaseContext())) || mIsEnterpriseBlocked)) {
                    RegisterSwitchActivity.start(LoginHomeActivity.this);
                } else {
                    proceedLogin();
                }
                break;
            case R.id.set_server:
                // 清空内存中的缓存数据
                ApplicationContext.getInstance().setApiDomainUrl("");
                ApplicationContext.getInstance().setFileDomainUrl("");
                ApplicationContext.getInstance().setEmojiUrl("");
                // 同时清空 PreferenceUtil 中的持久化存储
                PreferenceUtil.setApiDomain(getApplicationContext(), "");
                PreferenceUtil.setFileDomain(getApplicationContext(), "");
                PreferenceUtil.setEmojiDomain(getApplicationContext(), "");
                // 重置所有状态
                checkUpdateSuccess = false;
                exchangeSuccess = false;
                sealingSuccess = false;
                updateInfo = null;
                mIsLoginClicked = false;
                mIsRegisterClicked = false;
                mIsUpdatePending = false;

                // With the domains cleared, the next proceedLogin after returning finds them empty
                // and starts GetDomainService again.
                startActivity(new Intent(LoginHomeActivity.this, SetServerActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Advances the flow by one stage. With both domains known, it marks sealing done and then
     * starts an update check if no answer is cached, shows a status-2 update again, or moves to
     * exchangeKeys for any other status. Missing domains start GetDomainService, and
     * onGetDomainEvent continues from its result. Whichever stage ends the step closes the
     * progress dialog shown here.
     */
    public final void proceedLogin() {
        ProgressDialogUtil.show(LoginHomeActivity.this, false);
        String apiDomain = ApplicationContext.getInstance().getApiDomainUrl();
        String fileDomain = ApplicationContext.getInstance().getFileDomainUrl();
        LogHelper.info("LoginHomeActivity", "apiDomain:" + apiDomain + "   fileDomain:" + fileDomain);
        // Both domains must be non-empty; a single known domain counts as missing.
        if ((!TextUtils.isEmpty(apiDomain)
                && !TextUtils.isEmpty(fileDomain))) {
            sealingSuccess = true;
            if (updateInfo != null) {
                if (updateInfo.getUpdateStatus() == 2) {
                    handleUpdateInfo(updateInfo);
                } else {
                    exchangeKeys();
                }
            } else {
                checkAppUpdate();
            }
        } else {
            startService(new Intent(getApplicationContext(), GetDomainService.class));
        }
    }

    /**
     * Runs the key exchange on the thread pool and returns a code: 0 for success, 1 for an
     * authorization failure or any unexpected exception, 2 for not found, 3 for other I/O
     * failures, and 4 for a service error or timeout with a message. After the task only codes 0
     * and 4 act; the others just close the progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public final void exchangeKeys() {
        new AsyncTask<Void, Void, Integer>() {

            public String errorMessage = "";

            @Override
            public @Nullable Integer doInBackground(Void... voids) {
                try {
                    // Every exchange uses a fresh 18-character key: the preference is blanked and
                    // then written, and the account manager is rebuilt with it before any request.
                    randomKey = RandomStringUtil.randomString(18);
                    PreferenceUtil.setRandomKey(context, "");
                    PreferenceUtil.setRandomKey(context, randomKey);
                    accountManager = AccountManagerFactory.create(context, "", randomKey);
                    setAutoLoginState(true);

                    // The local public key is Base64-encoded, signed and sent with a random nonce.
                    // The server's key from the reply is Base64-decoded and combined with the
                    // local one into the shared secret; the log only reports whether that secret
                    // is saved.
                    KeyExchange keyExchange = KeyManager.getInstance().createExchange();
                    byte[] publicKeyBytes = keyExchange.getPublicKeyBytes();
                    ExchangePublicKeyData keyReuslt = accountManager.exchangePublicKey(KeyManager.getInstance().signKey(CryptoUtil.encodeBase64(publicKeyBytes)), CryptoUtil.randomNonce());
                    LogHelper.info("LoginHomeActivity", "exchangePublicKey keyReuslt:" + keyReuslt);
                    byte[] sharedSecret = keyExchange.computeSharedSecret(CryptoUtil.decodeBase64(keyReuslt.getPb()));
                    LogHelper.info("LoginHomeActivity", "isSaved KEY:" + KeyManager.getInstance().isKeySaved(sharedSecret));
                    // The session id is persisted and also copied into the static
                    // PushServiceSocket.sid field.
                    PreferenceUtil.setSessionId(LoginHomeActivity.this, keyReuslt.getSid());
                    PushServiceSocket.sid = keyReuslt.getSid();
                    // Success sets these three flags, which together with sealingSuccess open the
                    // navigation check in onPostExecute.
                    exchangeSuccess = true;
                    checkUpdateSuccess = true;
                    mIsUpdatePending = true;
                    return 0;
                } catch (AuthorizationFailedException e) {
                    return 1;
                } catch (NotFoundException e) {
                    return 2;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.error_service), e.getMessage());
                    return 4;
                } catch (SocketTimeoutException e) {
                    errorMessage = getString(R.string.time_out);
                    return 4;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 1;
            }

            @Override
            public void onPostExecute(@Nullable Integer result) {
                ProgressDialogUtil.dismiss();
                LogUtil.info("LoginHomeActivity", "exchangePublicKey onPostExecute result:" + result);

                // Cleared first, so any non-zero result keeps the enterprise navigation path
                // closed.
                mIsExchangeFinished = false;
                switch (result) {
                    case 0:
                        mIsExchangeFinished = true;

                        // The same test as onClick plus mIsUpdatePending. On success the clicked
                        // screen opens, and the click, pending and enterprise flags are cleared so
                        // a later completion cannot open it again. With no click flag set, nothing
                        // opens, but the flags are still cleared.
                        if (checkUpdateSuccess &&
                                exchangeSuccess &&
                                sealingSuccess && mIsUpdatePending &&
                                (TextUtils.isEmpty(PreferenceUtil.getServerData(
                                        LoginHomeActivity.this.getBaseContext())) || mIsEnterpriseBlocked)) {
                            if (mIsLoginClicked) {
                                LoginSwitchActivity.start(LoginHomeActivity.this.getBaseContext());
                            } else if (mIsRegisterClicked) {
                                RegisterSwitchActivity.start(LoginHomeActivity.this.getBaseContext());
                            }
                            mIsLoginClicked = false;
                            mIsRegisterClicked = false;
                            mIsUpdatePending = false;
                            mIsEnterpriseBlocked = false;
                        }
                        break;

                    case 4:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Acts on an update answer; null only closes the progress dialog. With a saved server it first
     * checks the license. It then shows the update dialog for a status above 0 or goes straight to
     * exchangeKeys. An exception in these steps is printed and ends the handling, so neither the
     * dialog nor the exchange starts.
     */
    public final void handleUpdateInfo(UpdateInfo updateInfo) {
        ProgressDialogUtil.dismiss();
        if (updateInfo == null) {
            return;
        }

        try {
            System.out.println("handleCheckUpdateInfo:" + updateInfo.toString());

            // The license and enterprise checks run only for a saved server configuration; the
            // default header state skips them.
            if (mServerData != null) {
                // 许可证检查
                if (updateInfo.getLicense() != null) {
                    // appId is kept on the activity so onGetEnterpriseDomainEvent can use it
                    // later. The enterprise check below is reached whether or not the license
                    // tests pass.
                    appId = updateInfo.getLicense().getAppid();
                    // A missing expiry, a missing app id or one shorter than 30 characters fails
                    // at once, because the key below reads characters up to index 29.
                    if (TextUtils.isEmpty(updateInfo.getLicense().getExpired()) || TextUtils.isEmpty(appId) || appId.length() < 30) {
                        showErrorDialog(getResources().getString(R.string.update_account_disable));
                    } else {
                        // The decryption key is built from five slices of the app id, at indexes
                        // 2-3, 6-7, 10-11, 20-23 and 28-29, twelve characters in all.
                        byte[] decStr = LicenseUtil.decrypt(updateInfo.getLicense().getExpired(),
                                appId.substring(2, 4) +
                                        appId.substring(6, 8) +
                                        appId.substring(10, 12) +
                                        appId.substring(20, 24) +
                                        appId.substring(28, 30));

                        if (decStr != null) {
                            String expiredTime = new String(decStr);
                            // The decrypted text is an expiry in seconds, multiplied by 1000 to
                            // compare with server time in milliseconds; for example, 1700 becomes
                            // 1700000. Non-numeric text throws NumberFormatException, which the
                            // outer catch handles.
                            if (com.beltadex.ant.util.Constant.getServerTime(System.currentTimeMillis()) < (Long.parseLong(expiredTime)) * 1000) {
                                // For a license still in date, the feature list is checked against
                                // its fingerprint; a null result opens the incorrect-license
                                // dialog.
                                byte[] decryptData = CryptoUtil.verifyFeatures(updateInfo.getLicense().getFeatureList(), updateInfo.getLicense().getFgprt());
                                if (decryptData != null) {
                                    String data = new String(decryptData);
                                } else {
                                    showErrorDialog(getResources().getString(R.string.update_license_incorrect));
                                }
                            } else {
                                showErrorDialog(getResources().getString(R.string.update_license_expired));
                            }
                        } else {
                            showErrorDialog(getResources().getString(R.string.update_license_incorrect));
                        }
                    }

                    // 图片域名检查
                    if (TextUtils.isEmpty(ApplicationContext.getInstance().getImageDomainUrl())) {
                        // 如果图片域名未初始化，启动服务获取
                        startService(new Intent(getApplicationContext(), GetEnterpriseDomainService.class));
                    } else {
                        // 如果图片域名已存在，直接调用 checkEnterpriseAppId
                        checkEnterpriseAppId(appId);
                    }

                } else {
                    // An answer with no license at all is treated as an incorrect license, and the
                    // enterprise check is not reached.
                    showErrorDialog(getResources().getString(R.string.update_license_incorrect));
                }
            }

            // A status above 0 offers an update; 0 or below goes directly to the key exchange.
            if (updateInfo.getUpdateStatus() > 0) {
                // 5 分钟内不重复提示非强制更新
                if (System.currentTimeMillis() - MigrationStore.lastUpdateCheckTime < 300000L && updateInfo.getUpdateStatus() < 2) {
                    return;
                }
                boolean cancelable = true;
                // Showing the dialog counts as a finished update check but holds back navigation
                // until an exchange sets mIsUpdatePending again.
                checkUpdateSuccess = true;
                mIsUpdatePending = false;
                MigrationStore.lastUpdateCheckTime = System.currentTimeMillis();
                // A status above 1 makes the dialog non-cancelable, and its cancel button then
                // finishes the activity.
                if (updateInfo.getUpdateStatus() > 1) {
                    cancelable = false;
                }
                UpdateDialog updateDialog = new UpdateDialog(this, updateInfo.getMsg(), cancelable);
                updateDialog.setCancelable(cancelable);
                updateDialog.setListener(new UpdateDialog.UpdateDialogListener() {
                    @Override
                    public void onUpdate() {
                        // Starts downloading the offered version; this activity reacts only to a
                        // later download-error broadcast.
                        showDownloadDialog(updateInfo.getUrl(), updateInfo.getVersion());
                    }

                    @Override
                    public void onCancel() {
                        // finish() does not end this callback: the version is still recorded as
                        // skipped, and exchangeKeys still starts.
                        if (updateInfo.getUpdateStatus() > 1) {
                            LoginHomeActivity.this.finish();
                        }
                        PreferenceUtil.setSkippedVersion(LoginHomeActivity.this, updateInfo.getVersion());
                        exchangeKeys();
                    }
                });
                updateDialog.show();
            } else {
                exchangeKeys();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 企业检查
    @SuppressLint("StaticFieldLeak")
    public final void checkEnterpriseAppId(String appId) {
        // Runs EnterpriseChecker on the thread pool and maps the returned code onto toasts,
        // dialogs or navigation. An empty app id skips the check and leaves mIsEnterpriseBlocked
        // unchanged.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        LogUtil.debug("LoginHomeActivity", "enterpriseCheck appid:" + appId);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            public @Nullable Integer doInBackground(Void... voids) {
                try {
                    // Any exception becomes code 1, which is handled the same as a checker result
                    // of 1.
                    return EnterpriseChecker.check(LoginHomeActivity.this.getBaseContext(), appId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }

            @Override
            public void onPostExecute(@Nullable Integer result) {
                ProgressDialogUtil.dismiss();
                LogUtil.info("LoginHomeActivity", "enterpriseCheck result:" + result);
                // Cleared first; codes 1, 200, 204 and unlisted codes set it again, while 0 and
                // the three dialog codes leave it false.
                mIsEnterpriseBlocked = false;

                switch (result) {
                    case 0:
                        ToastUtil.showToast(context, getString(R.string.enter_domain_toast));
                        break;

                    case 1:
                        ToastUtil.showToast(context, String.format(getString(R.string.error_service), "" + result));
                        mIsEnterpriseBlocked = true;
                        break;

                    // 892, 885 and 886 each open the non-cancelable error dialog with their own
                    // message and leave the enterprise flag false.
                    case 892:
                        showErrorDialog(getResources().getString(R.string.update_account_disable));
                        break;

                    case 885:
                        showErrorDialog(getResources().getString(R.string.update_maintenance));
                        break;

                    case 886:
                        showErrorDialog(getResources().getString(R.string.update_license_expired));
                        break;

                    // 200 and 204 navigate here only if the key exchange already ended with result
                    // 0. Otherwise the flag stays set, and exchangeKeys or a later click relies on
                    // it. Navigation clears every flag, including mIsExchangeFinished.
                    case 200:
                    case 204:
                        mIsEnterpriseBlocked = true;
                        if (checkUpdateSuccess &&
                                exchangeSuccess &&
                                sealingSuccess &&
                                mIsUpdatePending &&
                                mIsExchangeFinished) {
                            if (mIsLoginClicked) {
                                LoginSwitchActivity.start(LoginHomeActivity.this.getBaseContext());
                            } else if (mIsRegisterClicked) {
                                RegisterSwitchActivity.start(LoginHomeActivity.this.getBaseContext());
                            }
                            mIsLoginClicked = false;
                            mIsRegisterClicked = false;
                            mIsUpdatePending = false;
                            mIsEnterpriseBlocked = false;
                            mIsExchangeFinished = false;
                        }
                        break;

                    default:
                        mIsEnterpriseBlocked = true;
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens a non-cancelable dialog with the given message unless one from this method is showing;
     * in that case the new message is dropped. Confirm opens SetServerActivity; the other button
     * drops the saved server and returns the screen and flow to the default state.
     */
    public final void showErrorDialog(String content) {
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = new ConfirmDialog(LoginHomeActivity.this, content,
                    getResources().getString(R.string.update_set_server),
                    getResources().getString(R.string.update_exit));
            errorDialog.setCancelable(false);
            errorDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(LoginHomeActivity.this.getBaseContext(), SetServerActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    // 清空服务器地址
                    PreferenceUtil.setServerData(LoginHomeActivity.this.getBaseContext(), "");
                    mServerData = null;
                    // 初始化界面元素到默认状态
                    logoView.setImageResource(R.drawable.ic_proton_logo);
                    appNameView.setText(R.string.login_interface_signal);
                    appInfoView.setText(getString(R.string.login_interface_info, PreferenceUtil.getLocalNumber(context)));
                    serverInfoView.setVisibility(View.GONE);
                    // 清空所有域名值，并更新 PreferenceUtil 持久化存储
                    ApplicationContext.getInstance().setApiDomainUrl("");
                    ApplicationContext.getInstance().setFileDomainUrl("");
                    ApplicationContext.getInstance().setEmojiUrl("");
                    PreferenceUtil.setApiDomain(getApplicationContext(), "");
                    PreferenceUtil.setFileDomain(getApplicationContext(), "");
                    PreferenceUtil.setEmojiDomain(getApplicationContext(), "");

                    // 重置所有状态
                    checkUpdateSuccess = false;
                    exchangeSuccess = false;
                    sealingSuccess = false;
                    updateInfo = null;
                    mIsLoginClicked = false;
                    mIsRegisterClicked = false;
                    mIsUpdatePending = false;

                    // Called only after the domains and flags above are cleared, so both calls see
                    // the empty values.
                    ApplicationContext.getInstance().onLowMemory();
                    ApplicationContext.getInstance().initializeApplication();
                }
            });
            errorDialog.show();
        }
    }


    // 处理图片域名事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEnterpriseDomainEvent(GetEnterpriseDomainEvent event) {
        // Runs the enterprise check only when the image domain request succeeded and
        // handleUpdateInfo stored an app id; a failed request ends the enterprise path with no
        // message.
        if (event.success && !TextUtils.isEmpty(appId)) {
            // 图片域名初始化成功后进行企业检查
            checkEnterpriseAppId(appId);
        }
    }

    // 处理域名请求结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDomainEvent(GetDomainEvent event) {

        // Every domain result closes the progress dialog. Once sealingSuccess is set, later events
        // skip this block, so a duplicate event cannot start a second update check.
        ProgressDialogUtil.dismiss();
        if (!sealingSuccess) {
            if (event.success) {
                // API 和文件服务器地址已经获取成功
                sealingSuccess = true;

                // 检查是否需要开始更新检查
                if (updateInfo == null) {
                    // With an update answer already cached, the flow does not continue from here;
                    // a further click goes back into proceedLogin.
                    checkAppUpdate();
                }

            } else {
                // 域名初始化失败或没有域名
                sealingSuccess = false;
                // On failure the pending click is cancelled so nothing opens later; the network
                // toast appears only when the device is offline.
                mIsLoginClicked = false;
                mIsRegisterClicked = false;
                mIsUpdatePending = false;
                if (!NetworkStateUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, R.string.no_enable_network_connection_toast);
                }
            }
        }

        // Apart from the block above, a failed lookup while online with a saved server is reported
        // through the incorrect-license dialog.
        if (NetworkStateUtil.isNetworkAvailable(this) && mServerData != null && !event.success) {
            showErrorDialog(getResources().getString(R.string.update_license_incorrect));
        }
    }

    /**
     * Passes the URL and version to UpdateDownloader and starts it, with no result handling in
     * this method.
     */
    public final void showDownloadDialog(String url, String version) {
        UpdateDownloader downloader = new UpdateDownloader(LoginHomeActivity.this, url, version);
        downloader.start();
    }


}
