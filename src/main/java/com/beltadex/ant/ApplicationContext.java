/*
 * Acts as the Android Application for the whole process: onCreate sets up logging, Realm, request
 * headers, broadcast receivers and listeners, then runs WebRTC, the message managers, emoji
 * support and notification channels one main-looper turn later. The job manager, conversation
 * manager, expiring-message manager and Dagger object graph are also built lazily the first time
 * something asks for them. initNetworkInfo, initMainComponents and initJobs each set their own
 * flag and recompute fullyInitialized from the other two. ready turns true at the end of
 * initializeDeferred. Process lifecycle callbacks track visibility, which drives online-status
 * messages, the launcher badge and a self-rescheduling loop that syncs read mentions, deleted
 * cache messages and domains. Socket states arrive as local broadcasts and are republished on the
 * event bus, and a static instance gives Context-free code access to all of this.
 */
package com.beltadex.ant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.CursorWindow;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import lib.im.base.AppLogger;
import com.app.common.LoginStatusMonitor;
import com.app.core.AntPaths;
import com.app.core.inject.Injectable;
import base.app.core.config.AppConfig;
import com.beltadex.ant.database.DatabaseFactory;
import com.app.core.database.MessageQueue;
import com.app.core.database.RealmMigrationHandler;
import com.app.core.jobmanager.JobManager;
import com.app.core.jobmanager.dependencies.JobInjector;
import com.app.core.jobmanager.requirements.ScreenJobFactory;
import com.app.core.jobmanager.requirements.ScreenStateReceiver;
import com.app.core.jobmanager.serialization.JobCreator;
import com.app.core.jobs.requirements.ConnectivityJobFactory;
import com.app.core.jobs.requirements.StorageJobFactory;
import com.app.core.logging.LogInitializer;
import com.beltadex.ant.log.LogUtil;
import com.app.core.logging.SignalLogger;
import com.app.core.messages.ConversationManager;
import com.app.core.messages.ExpiringMessageManager;
import lib.app.main.network.state.NetworkStateUtil;
import core.ant.app.notifications.NotificationHelper;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.network.SyncManager;
import com.app.core.ui.lifecycle.ActivityLifecycleLogger;
import app.core.main.ui.lock.ActivityTimeTracker;
import com.app.core.ui.tracker.ActivityTracker;
import lib.app.main.util.AppInitializer;
import com.app.core.util.DeviceStateManager;
import com.app.core.util.LanguageHelper;
import app.core.main.util.NotificationUtils;
import com.beltadex.ant.util.PreferenceUtil;
import com.app.core.util.ThreadUtil;
import com.app.core.util.TraceLog;
import com.app.core.util.profile.ProfileSyncer;
import com.app.core.util.profile.callback.ProfileCallback;
import com.cybozu.labs.langdetect.DetectorFactory;
import com.cybozu.labs.langdetect.LangDetectException;
import com.google.android.gms.security.ProviderInstaller;
import com.media.pip.PipPlayerManager;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.broadcast.ReportLogOperation;
import com.beltadex.ant.dependencies.AxolotlStorageModule;
import com.beltadex.ant.dependencies.SignalCommunicationModule;
import com.beltadex.ant.events.AppTurnInBackEvent;
import com.beltadex.ant.events.AppTurnToForegroundEvent;
import com.beltadex.ant.events.MessageBundleJobEvent;
import com.beltadex.ant.events.ReminderUpdateEvent;
import com.beltadex.ant.events.ResetRecipientOnlineStatusRefreshedEvent;
import com.beltadex.ant.jobmanager.requirements.NetWorkStateReceiver;
import com.beltadex.ant.jobs.CreateSignedPreKeyJob;
import com.beltadex.ant.jobs.GetNoticesJob;
import com.beltadex.ant.jobs.MultiDeviceConversationsUpdateJob;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.login.login.login.ServerData;
import com.beltadex.ant.login.login.register.InputInviteCodeActivity;
import com.beltadex.ant.login.selectCountry.SelectCountryData;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.push.SignalServiceNetworkAccess;
import com.beltadex.ant.sealing.sealing.GetDomainService;
import com.beltadex.ant.service.LocalBackupListener;
import com.beltadex.ant.service.LoginRuntimeService;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.service.RotateSignedPreKeyListener;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.OnlineStatusChangeEvent;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageQrCodeActivity;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.video.PipVideoPlayerView;

import dagger.ObjectGraph;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;
import org.whispersystems.libsignal.logging.Log;
import org.whispersystems.libsignal.logging.SignalProtocolLoggerProvider;
import org.whispersystems.libsignal.util.AppUtils;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessagePipe;
import org.whispersystems.signalservice.api.messages.multidevice.ExpirationMessage;
import org.whispersystems.signalservice.internal.push.EmojiToken;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;
import org.whispersystems.signalservice.internal.push.ReadMetion;
import org.whispersystems.signalservice.internal.push.ResponseDelCacheMsg;
import org.whispersystems.signalservice.internal.push.UpdateInfo;
import org.whispersystems.signalservice.internal.push.UserConfig;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * Registered in initializeApplication as the ProcessLifecycleOwner observer, so its
 * DefaultLifecycleObserver callbacks fire when the app as a whole moves between foreground and
 * background, not once per activity. As JobInjector it is handed to the job manager builder so
 * jobs get their dependencies through injectDependencies.
 */
public class ApplicationContext extends MultiDexApplication implements JobInjector, DefaultLifecycleObserver {

    private final String TAG = ApplicationContext.class.getSimpleName();

    private JobManager jobManager;
    private ExpiringMessageManager expiringMessageManager;
    private ConversationManager conversationManager;

    private LongSparseArray<ExpirationMessage> expirationMessages;
    private LogInitializer logManager;

    /**
     * Written by onStart and onStop on the main thread and read by the sync steps and the
     * online-status retry from other threads, hence volatile.
     */
    private volatile boolean appVisible;
    private boolean chatNotifyEnabled = true;
    /** False while a conversation is open in the home screen's conversation pane. */
    private volatile boolean conversationClosed = true;
    /** The thread of the conversation on screen, -1 when none was shown yet. */
    private volatile long activeThreadId = -1;
    private boolean debugMode = false;
    /**
     * Time of the last successful error report for each domain, used by the error report listener
     * for throttling; only the runnables posted to the main-looper handler read or write it.
     */
    private HashMap<String, Long> reportTimestamps = new HashMap<>();

    /**
     * Keeps redirectToPassphraseIfNeeded from running twice while it re-initializes the
     * application and starts the passphrase screen.
     */
    public static boolean redirecting;
    /**
     * Stage flags: fullyInitialized is true only once mainInitialized, networkInitialized and
     * jobsInitialized are all set, and ready is set at the end of initializeDeferred;
     * initializeApplication resets all of them to false.
     */
    private boolean fullyInitialized;
    private boolean mainInitialized;
    private boolean networkInitialized;
    private boolean jobsInitialized;
    private boolean webRtcInitialized;
    private boolean ready;
    /**
     * Static main-looper handler that exists before initMainComponents creates the instance
     * handler; it drives delayedSyncTask.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    private ActivityTracker activityTracker;
    private ObjectGraph objectGraph;
    /**
     * Created by initUserSession and used by that method's background task to fetch the user
     * config.
     */
    private static SignalServiceAccountManager accountManager;
    /**
     * Main-looper handler created in initMainComponents; it is null before that, so postToHandler
     * and postDelayedToHandler must not be called earlier.
     */
    private Handler handler;
    private SignalCommunicationModule communicationModule;
    private List<SelectCountryData> countryList;
    private UpdateInfo updateInfo;
    private Locale locale;
    private String apiDomainUrl;
    private String imageDomainUrl;
    private String fileDomainUrl;
    private String emojiUrl;
    private String stickerUrl;
    /**
     * Set in initializeApplication or by redirectToPassphraseIfNeeded; getInstance returns null
     * until one of them has run.
     */
    private static ApplicationContext instance;
    private static String localNumber;
    private AttachmentId currentAttachment;
    /**
     * Connection and bundle state are changed by the socket receiver; connectStatus starts
     * DISCONNECTED and is put back to it at the end of initializeApplication.
     */
    private OnlineStatusChangeEvent.ConnectStatus connectStatus = OnlineStatusChangeEvent.ConnectStatus.DISCONNECTED;
    private OnlineStatusChangeEvent.GetMessageBundleStatus messageBundleStatus = OnlineStatusChangeEvent.GetMessageBundleStatus.READY;
    /**
     * Cleared after an offline status goes out successfully and set again after an online one, so
     * a second offline send is skipped until the app has gone online again.
     */
    private boolean sendOnlineStatusAllowed = true;
    private long lastCheckTime;
    /**
     * Screens added by registerActivity and removed by unregisterActivity; finishAllActivities
     * walks this list.
     */
    private List<BaseActionBarActivity> activities = new ArrayList<>();
    private final MessageQueue eventQueue = new MessageQueue();

    /**
     * Returns the static instance, which is null before initializeApplication has run.
     */
    public static ApplicationContext getInstance()
    {
        return instance;
    }

    /**
     * Casts the application context, so it works from any Context of this process but throws
     * ClassCastException if the application object is not this class.
     */
    public static ApplicationContext from(@NonNull Context context) {
        return (ApplicationContext) context.getApplicationContext();
    }

    // Periodically syncs read mentions, deleted cache messages and the domain list, rescheduling itself every 5s
    private Runnable delayedSyncTask = new Runnable() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {
            // The database and network work runs on the AsyncTask pool, and the next round is
            // posted only from onPostExecute, so rounds do not overlap and the 5 s gap counts from
            // the end of one round, not its start.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Each of the three steps returns at once when the app is hidden or offline,
                    // so the loop keeps ticking in the background but does no work there.
                    syncReadMetion();
                    syncDeleteCacheMsgs();
                    refreshDomainService();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    LogUtil.info(TAG,"initReadMetion initDelCacheMsg postDelayed 5s");
                    // Reposting from here is what keeps the loop going; initializeListeners starts
                    // it once, 5 s after startup.
                    mainHandler.postDelayed(delayedSyncTask, 5000);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    private static String readAssetProfile(Context context, String file){
        StringBuffer buffer=new StringBuffer();
        AssetManager assetManager=context.getAssets();
        try (InputStreamReader reader=new InputStreamReader(assetManager.open("profiles/"+file),"utf-8")) {
            BufferedReader in=new BufferedReader(reader);
            String line;
            while ((line=in.readLine())!=null){
                buffer.append(line.trim());
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Calls finish on each registered activity by index; entries leave the list only through
     * unregisterActivity, not here.
     */
    public void finishAllActivities() {
        if (activities != null && activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                BaseActionBarActivity baseActionBarActivity = activities.get(i);
                baseActionBarActivity.finish();
            }
        }
    }

    public boolean isAppVisible() {
        return appVisible;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public boolean isFullyInitialized()
    {
        return fullyInitialized;
    }

    /**
     * Parses the saved server data JSON and returns its logo resource id; an empty string or any
     * parse failure falls back to R.drawable.logo_ant.
     */
    public int getLogoResId() {
       String serverDataStr = PreferenceUtil.getServerData(getBaseContext());
        if(!TextUtils.isEmpty(serverDataStr)) {
            try {
               return JsonUtil.fromJson(serverDataStr, ServerData.class).getImageLogo();
            }catch (Exception e){
            }
        }
        return  R.drawable.logo_ant;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Returns the cached API domain and reloads it from preferences while the cache is empty, so
     * an empty stored value means preferences are read on every call; setApiDomainUrl replaces the
     * cache directly.
     */
    public String getApiDomainUrl() {
        TextUtils.isEmpty(PreferenceUtil.getServerData(this));
        if(TextUtils.isEmpty(apiDomainUrl))
            apiDomainUrl = PreferenceUtil.getApiDomainUrl(this);
        LogUtil.debug(TAG, "test---mApiDomainUrl:" + apiDomainUrl);
        return apiDomainUrl;
    }

    public void setApiDomainUrl(String apiDomainUrl) {
        this.apiDomainUrl = apiDomainUrl;
    }

    public boolean isChatNotifyEnabled() {
        return chatNotifyEnabled;
    }

    public AttachmentId getCurrentAttachment() {
        return currentAttachment;
    }

    public void setCurrentAttachment(AttachmentId currentAttachment) {
        this.currentAttachment = currentAttachment;
    }

    public boolean isNetworkInitialized() {
        return networkInitialized;
    }

    public OnlineStatusChangeEvent.ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this process through
     * it arrive; the five action strings must stay identical to the ones the sending side uses or
     * the states are never seen.
     */
    private void registerSocketReceiver() {
        IntentFilter filter = new IntentFilter("ACTION_EXTRA_SOCEKT_CONNECT");
        filter.addAction("ACTION_EXTRA_SOCEKT_DISCONNECT");
        filter.addAction("ACTION_EXTRA_SOCEKT_CONNECTING");
        filter.addAction("ACTION_EXTRA_SOCEKT_USER_BANNED");
        filter.addAction("ACTION_EXTRA_NOTIFY_INIT_DOMAIN");

        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ACTION_EXTRA_SOCEKT_CONNECT".equals(intent.getAction())) {
                    //连接
                    AppLogger.log("testsocketconnection","isSocketConnect==============================:"+ true);
                    // A connection also marks the message bundle COMPLETED, which the disconnect
                    // branch later checks to decide whether a reset event is needed.
                    connectStatus = OnlineStatusChangeEvent.ConnectStatus.CONNECTED;
                    messageBundleStatus = OnlineStatusChangeEvent.GetMessageBundleStatus.COMPLETED;
                    //连接上再发送一次在线状态
                    if (PreferenceUtil.isOnlineStatusEnabled(ApplicationContext.this.getApplicationContext())) {
                        sendOnlineStatus(1);
                    }

                }  else if ("ACTION_EXTRA_SOCEKT_CONNECTING".equals(intent.getAction())) {
                    //连接中
                    AppLogger.log("testsocketconnection","isSocketConnect==============================:"+ false);
                    connectStatus = OnlineStatusChangeEvent.ConnectStatus.CONNECTING;
                } else if ("ACTION_EXTRA_SOCEKT_DISCONNECT".equals(intent.getAction())) {
                    AppLogger.log("testsocketconnection","isSocketConnect==============================:"+ false);
                    //失败
                    connectStatus = OnlineStatusChangeEvent.ConnectStatus.DISCONNECTED;
                    // The reset event is posted only on the change away from READY, so a run of
                    // disconnect broadcasts posts it once.
                    if (messageBundleStatus != OnlineStatusChangeEvent.GetMessageBundleStatus.READY) {
                        messageBundleStatus = OnlineStatusChangeEvent.GetMessageBundleStatus.READY;
                        EventBusUtils.post(new ResetRecipientOnlineStatusRefreshedEvent());
                    }
                } else if ("ACTION_EXTRA_SOCEKT_USER_BANNED".equals(intent.getAction())) {
                    AppLogger.log("testsocketconnection","isSocketConnect==============================:"+ false);
                    //封禁
                    connectStatus = OnlineStatusChangeEvent.ConnectStatus.DISCONNECTED;
                    messageBundleStatus = OnlineStatusChangeEvent.GetMessageBundleStatus.READY;
                }else if ("ACTION_EXTRA_NOTIFY_INIT_DOMAIN".equals(intent.getAction())) {
                    AppLogger.log(TAG, "ACTION_EXTRA_NOTIFY_INIT_DOMAIN");
                    // A new domain list needs the network module rebuilt: initCommunicationModule
                    // replaces the object graph, then SyncManager is started again on top of it.
                    initCommunicationModule();
                    SyncManager.getInstance().start();
                }
                // Each of the five actions ends here, including the domain action, where
                // connectStatus is unchanged, so subscribers always receive the current status
                // after any socket broadcast.
                EventBusUtils.post(new OnlineStatusChangeEvent(connectStatus));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public Locale getLocale() {
        return locale;
    }

    private void registerNetworkReceiver() {
        // From API 24 CONNECTIVITY_ACTION reaches only receivers registered at runtime, so
        // NetWorkStateReceiver is registered here on those versions; on older versions nothing is
        // registered by this method.
        if (Build.VERSION.SDK_INT >= 24) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(new NetWorkStateReceiver(), filter);
        }
    }

    /**
     * Cached and reloaded like getApiDomainUrl, but when both the cache and the stored value are
     * empty it returns a fixed default base URL instead of an empty string.
     */
    public String getEmojiUrl() {
        TextUtils.isEmpty(PreferenceUtil.getServerData(this));
        if(TextUtils.isEmpty(emojiUrl))
            emojiUrl = PreferenceUtil.getEmojiUrl(this);
        return TextUtils.isEmpty(emojiUrl) ? "https://assets.example/" : emojiUrl;
    }

    public void setEmojiUrl(String emojiUrl) {
        this.emojiUrl = emojiUrl;
    }

    /**
     * Screen on and off broadcasts are delivered only to receivers registered at runtime, which is
     * why ScreenStateReceiver is registered in code.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStateReceiver(), filter);
    }


    /**
     * Builds the sticker base from the file domain and the emoji token bucket, e.g. domain "D" and
     * bucket "B" give "D/B/"; with no token the result stays null and the build is tried again on
     * the next call.
     */
    public String getStickerUrl() {
        TextUtils.isEmpty(PreferenceUtil.getServerData(this));
        if (TextUtils.isEmpty(stickerUrl)) {
            EmojiToken emojiToken = PreferenceUtil.getEmojiToken();
            if (emojiToken != null) {
                String bucket = emojiToken.getBucket();
                stickerUrl = getFileDomainUrl() + "/" + bucket + "/";
            }
        }
        return stickerUrl;
    }

    /**
     * Writes the first-run values for notifications, calls, message display, retention and
     * expiration checks; it is reached from initializeDeferred only while preferences say defaults
     * were never set.
     */
    public void initDefaultSettings() {
        PreferenceUtil.setNotificationsEnabled(this, true);
        PreferenceUtil.setNotificationSoundEnabled(this, true);
        PreferenceUtil.setNotificationVibrateEnabled(this, true);
        PreferenceUtil.setNotificationPreviewEnabled(this, true);
        PreferenceUtil.setInAppNotificationsEnabled(this, true);
        PreferenceUtil.setCallNotificationsEnabled(this, true);
        PreferenceUtil.setCallVibrateEnabled(this, true);
        PreferenceUtil.setCallRingtone(this, Uri.EMPTY.toString());
        PreferenceUtil.setScreenSecurityEnabled(this, false);
        // "zz" stores the follow-system choice that loadLanguageList resolves to the device
        // locale.
        PreferenceUtil.setLanguage(this, "zz");

        PreferenceUtil.setMmsRoamingMediaTypes(this, new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.pref_mms_roam_defualt_value))));
        PreferenceUtil.setSyncConversationContent(this, new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.pref_sync_conversation_content_default_value))));

        PreferenceUtil.setThreadTrimEnabled(this, false);
        PreferenceUtil.setThreadTrimLength(this, "500");

        PreferenceUtil.setReceiptOptions(this, false, false);

        PreferenceUtil.setMessageFontSize(this, "16");
        PreferenceUtil.setLedColor(this, "none");
        PreferenceUtil.setSystemEmojiPreferred(this, false);
        PreferenceUtil.setScreenSecurityEnabled(this,false);
        PreferenceUtil.setEnterSendsEnabled(this, true);
        PreferenceUtil.setMediaRetentionPeriod(this, "604800000");
        PreferenceUtil.setAutoDownloadEnabled(this,false);
        // The interval is 3 × 1000 × 60 × 60 × 24 = 259,200,000, three days in milliseconds, which
        // still fits in an int.
        PreferenceUtil.setExpirationCheckInterval(this, 3 * 1000 * 60 * 60 * 24);
        // Refreshes locale after the language preference was just rewritten.
        initLocale();
    }

    /**
     * Cached and reloaded like getApiDomainUrl; getStickerUrl builds its base from this value.
     */
    public String getFileDomainUrl() {
        TextUtils.isEmpty(PreferenceUtil.getServerData(this));
        if(TextUtils.isEmpty(fileDomainUrl))
            fileDomainUrl = PreferenceUtil.getFileDomainUrl(this);
        LogUtil.debug(TAG, "test---mFileDomainUrl:" + fileDomainUrl);
        return fileDomainUrl;
    }

    public void setFileDomainUrl(String fileDomainUrl) {
        this.fileDomainUrl = fileDomainUrl;
    }

    public String getImageDomainUrl() {
        return imageDomainUrl;
    }

    public void setImageDomainUrl(String imgDomainUrl) {
        this.imageDomainUrl = imgDomainUrl;
    }

    public void postToHandler(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Created on first call and returned by reference, so every caller shares the same array of
     * expiration messages.
     */
    public LongSparseArray<ExpirationMessage> getExpirationMessages() {
        if (expirationMessages == null) expirationMessages = new LongSparseArray<>();
        return expirationMessages;
    }

    public void postDelayedToHandler(Runnable runnable, long millis) {
        handler.postDelayed(runnable, millis);
    }

    /**
     * Each lazily built manager has its own lock, so building one does not wait on the others, and
     * a manager is created at most once per null check under its lock.
     */
    private Object jobManagerLock = new Object();
    private Object realmLock = new Object();

    private Object expiringLock = new Object();

    private Object conversationLock = new Object();

    /**
     * A missing manager makes initJobs run again by clearing jobsInitialized first; initJobs then
     * builds the manager and communication module before this returns, while the listener
     * scheduling and pre-key check finish later on the AsyncTask pool.
     */
    public JobManager getJobManager() {
        synchronized (jobManagerLock) {
            if (jobManager == null) {
                jobsInitialized = false;
                initJobs();
            }
            return jobManager;
        }
    }

    /**
     * Builds the manager on first use under expiringLock; initializeDeferred normally creates it
     * earlier.
     */
    public ExpiringMessageManager getExpiringMessageManager() {
        synchronized (expiringLock) {
            if (expiringMessageManager == null) {
                initExpiringMessageManager();
            }
            return expiringMessageManager;
        }
    }

    /**
     * Builds the manager on first use under conversationLock; initializeDeferred normally creates
     * it earlier.
     */
    public ConversationManager getConversationManager() {
        synchronized (conversationLock) {
            if (conversationManager == null) {
                initConversationManager();
            }
            return conversationManager;
        }
    }

    public OnlineStatusChangeEvent.GetMessageBundleStatus getMessageBundleStatus() {
        return messageBundleStatus;
    }

    public void setMessageBundleStatus(OnlineStatusChangeEvent.GetMessageBundleStatus getMessageBundleStatus) {
        this.messageBundleStatus = getMessageBundleStatus;
    }

    public LogInitializer getLogManager() {
        return logManager;
    }

    public void setChatNotifyEnabled(boolean chatNotifyEnabled) {
        this.chatNotifyEnabled = chatNotifyEnabled;
    }

    public void setActiveThreadId(long threadId) {
        this.activeThreadId = threadId;
    }

    public void setConversationClosed(boolean conversationClosed) {
        this.conversationClosed = conversationClosed;
    }

    /**
     * Re-applies the app's theme (the manifest theme; the app ships one skin) to the application
     * context, before a screen inflates views from it.
     */
    public void applySkin() {
        // An application theme of 0 means the manifest sets none, and setTheme is then skipped.
        int theme = getApplicationInfo().theme;
        if (theme != 0) {
            setTheme(theme);
        }
    }

    public MessageQueue getEventQueue() {
        return eventQueue;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Only Injectable objects are injected and everything else passes through untouched; the
     * object graph is built on demand, so an object injected before the job manager exists still
     * gets one.
     */
    @Override
    public void injectDependencies(Object o) {
        if (o instanceof Injectable) {
            if (objectGraph == null) {
                initCommunicationModule();
            }
            objectGraph.inject(o);
        }
    }

    public SignalCommunicationModule getCommunicationModule() {
        return communicationModule;
    }

    public List<SelectCountryData> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<SelectCountryData> countryList) {
        this.countryList = countryList;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Network setup runs before the main components, and each step returns at once if its flag is
     * already set.
     */
    public void initializeCore() {
        LogUtil.info("testinit", "init ->" + networkInitialized);
        initNetworkInfo();
        initMainComponents();
    }

    /**
     * instance is set first so code reached from the later steps can use getInstance, and every
     * stage flag is reset so initializeCore rebuilds from scratch, including when
     * redirectToPassphraseIfNeeded calls this on a running process.
     */
    public void initializeApplication() {
        instance = this;
        fullyInitialized = false;
        mainInitialized = false;
        networkInitialized = false;
        jobsInitialized = false;
        webRtcInitialized = false;
        ready = false;
        AppInitializer.init(getApplicationContext(), null);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(activityTracker = new ActivityTracker());
        registerSocketReceiver();
        AppConfig.getInstance().init(this);
        initializeCore();
        connectStatus = OnlineStatusChangeEvent.ConnectStatus.DISCONNECTED;

    }

    /**
     * Posted from onCreate to the main handler, so it runs on the main thread after onCreate
     * returns; ready becomes true only after all six steps, and an exception in any of them leaves
     * it false.
     */
    public void initializeDeferred() {
        initWebRtc();
        initExpiringMessageManager();
        initConversationManager();
        initEmojiCompat();
        createNotificationChannels();
        initDefaultSettingsIfNeededPending();
        ready = true;
    }


    private void initializeListeners() {
        AppLogger.setErrorReportListener(new AppLogger.ErrorReportListener() {
            @Override
            public void onReport(final String method, final String domain, final String errMsg) {
                // The report runs 5 s later on the main-looper handler, which keeps every access
                // to reportTimestamps on one thread.
                postDelayedToHandler(new Runnable() {
                    @Override
                    public void run() {
                        // Report each domain at most once per hour
                        if (reportTimestamps.get(domain) == null || reportTimestamps.get(domain) <= System.currentTimeMillis() - 3600000) {
                            ReportLogOperation.Data data = new ReportLogOperation.Data();
                            data.setDomain(domain);
                            data.setErrMsg(errMsg);
                            LogUtil.info(TAG, "reportLog:" + "method" + method + ",domain:" + domain + ",errMsg:" + errMsg);
                            try {
                                ReportLogOperation.report(getApplicationContext(), method, data);
                                reportTimestamps.put(domain, System.currentTimeMillis());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 5000);
            }
        });
        LoginStatusMonitor.setListener(new LoginStatusMonitor.LoginStatusListener() {
            @Override
            public void onDeviceLoggedOut() {
                // Only a session that still holds an auth token is torn down, so a logout signal
                // with no stored token does nothing.
                if (!TextUtils.isEmpty(PreferenceUtil.getAuthToken(ApplicationContext.this.getApplicationContext()))) {
                    if (PipPlayerManager.isShowing(PipVideoPlayerView.class.getSimpleName())) {
                        try {
                            // A picture-in-picture video player still on screen is dismissed and
                            // the player manager cleared; a failing dismiss is printed and the
                            // clear still runs.
                            PipPlayerManager.dismiss(PipVideoPlayerView.class.getSimpleName(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PipPlayerManager.clear();
                    }
                    Log.w(TAG, "deviceLoginOut()code 810");
                    handleReloginBroadcast();
                    // getPipe can return null when no pipe is open, hence the check before
                    // disconnecting.
                    SignalServiceMessagePipe pipe = MessageRetrievalService.getPipe();
                    if (pipe != null) {
                        pipe.disconnect();
                    }
                }
            }
        });
        // Profile sync and loading the language detector profiles run one after the other on a
        // single new thread; both sync callbacks are empty, so its outcome is not acted on here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProfileSyncer.sync(ApplicationContext.getInstance(), new ProfileCallback() {
                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                loadLanguageList();
            }
        }).start();

        // Starts the sync loop once; delayedSyncTask reposts itself from then on.
        mainHandler.postDelayed(delayedSyncTask, 5000);
    }

    /**
     * Loads language detection profiles for English, Chinese and the app language only, to keep
     * the detector small. A file is taken when its name contains "en", "zh" or the full language
     * tag, so a tag "de" matches a file named "de", while a tag "pt-BR" matches only names
     * containing "pt-BR".
     */
    protected void  loadLanguageList(){
        String[] profileList=null;
        try {
            profileList = getAssets().list("profiles");
        }catch (IOException e){
            e.printStackTrace();
        }
        String languageCode=PreferenceUtil.getLanguage(this);
        // "zz" means follow the system language
        if(languageCode.equals("zz")){
            languageCode = LanguageHelper.getSystemLocale(this).toLanguageTag();
        }
        List<String> langList=new ArrayList<String>();
        for(int i=0;i<profileList.length;i++){
            if(profileList[i].contains("en")
            ||profileList[i].contains("zh")
            ||profileList[i].contains(languageCode)){
                langList.add(readAssetProfile(this,profileList[i]));
            }
        }

        try {
            // DetectorFactory receives the profile contents as strings; a LangDetectException is
            // printed and startup continues.
            DetectorFactory.loadProfile(langList);
            System.out.println("getLangList:"+DetectorFactory.getLangList());
        }catch (LangDetectException e){
            e.printStackTrace();
        }
    }

    public void initEmojiCompat() {
        // Uses the emoji font bundled with the app, so EmojiCompat needs no font download.
        EmojiCompat.init(new BundledEmojiCompatConfig(this));
    }

    /**
     * Runs once per initializeApplication. The handler is created first because postToHandler
     * depends on it, Realm is configured before anything opens it, and fullyInitialized is
     * recomputed from the other two flags once this stage is done.
     */
    public void initMainComponents() {
        LogUtil.info("testinit", "initMain ->" + mainInitialized);
        if (mainInitialized) return;
        handler = new Handler(getMainLooper());
        initLocale();
        initLogging();
        initDeviceState();
        registerScreenReceiver();
        registerEventBus();
        initRealm();
        mainInitialized = true;
        fullyInitialized = networkInitialized && jobsInitialized;
        // Swallow errors that RxJava cannot deliver instead of crashing
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Defaults are written only when preferences report they were never initialized.
     */
    private void initDefaultSettingsIfNeededPending() {
        if (!PreferenceUtil.isDefaultSettingsInitialized(this)) {
            initDefaultSettings();
        }
    }

    private void registerEventBus() {
        picker.LubanUtil.getInstance().init(this);
    }

    /**
     * Builds the job manager if there is none, or only the communication module if the manager
     * exists but the module does not. A background task then schedules the periodic listeners and
     * queues a signed pre-key job if needed; it reads the jobManager field, which is set
     * synchronously before the task starts. jobsInitialized is set before that task finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public void initJobs() {
        LogUtil.info("##", "initJobs ->" + jobsInitialized);
        if (jobsInitialized) return;
        // A manager already built keeps running (a second one would queue its stored jobs again).
        if (jobManager == null) {
            initJobManager();
        } else if (communicationModule == null) {
            initCommunicationModule();
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                startBackgroundListeners();
                createSignedPreKey();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        jobsInitialized = true;
        fullyInitialized = mainInitialized && networkInitialized;
    }

    public void initLocale() {
        locale = LanguageHelper.getAppLocale();
    }

    /**
     * Prepares everything outgoing requests need before SyncManager starts: common headers, the
     * security provider, the session id and the connectivity receiver. The method returns at once
     * when networkInitialized is already set.
     */
    @SuppressLint("StaticFieldLeak")
    public void initNetworkInfo() {

        LogUtil.info("testinit", "initNetworkInfo ->" + networkInitialized);
        if (networkInitialized) return;
        PackageManager pm = getPackageManager();
        String version = null;
        try {
            version = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fixed version string sent when the package lookup fails.
            version = "1.4.27";
        }
        String finalAntVersion = version;
        PushServiceSocket.setCommonRequestHeaders(new HashMap<String, String>() {
            {
                // The brand is lower-cased and its first letter capitalised, so brand "samsung"
                // with model "SM-X" yields the header value "Samsung SM-X".
                char[] cs = Build.BRAND.toLowerCase().toCharArray();
                cs[0] = Character.toUpperCase(cs[0]);
                put("X-Device-Model", String.valueOf(cs) + " " + Build.MODEL);
                put("X-Device-Type", "1");
                put("X-Version", finalAntVersion);
                put("X-System", "Android");
                put("X-System-Version", Build.VERSION.RELEASE);
            }
        });
        installSecurityProvider();
        // The session id is read from preferences into the static field of PushServiceSocket.
        PushServiceSocket.sid = PreferenceUtil.getSessionId(this);
        registerNetworkReceiver();
        networkInitialized = true;
        fullyInitialized = mainInitialized && jobsInitialized;
        // SyncManager is started only after the headers, session id and flags are in place.
        SyncManager.getInstance().start();
    }

    private void createNotificationChannels() {
        // NotificationHelper is initialised on every API level, before the channel check.
        NotificationHelper.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "antchannel1" has low importance with vibration, lights and sound turned
            // off; channels exist only from API 26, hence the version check.
            NotificationChannel antChannels1 = new NotificationChannel("antchannel1", "ant", NotificationManager.IMPORTANCE_LOW);
            antChannels1.enableVibration(false);
            antChannels1.enableLights(false);
            antChannels1.setSound(null, null);
            NotificationUtils.getNotificationManager(this).createNotificationChannel(antChannels1);
        }
    }

    /**
     * Runs the stages in a fixed order: setup through initializeApplication, then the listeners
     * and sync loop, then the deferred work posted to the handler created during setup, and
     * finally a cleanup of invalid groups.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.syncIsDebug(this);

        LogUtil.info("testinit", "onCreate ->" + mainInitialized + " - " + networkInitialized);

        // Enlarge the cursor window so large rows can be read
        try {
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initializeApplication();
        initializeListeners();
        // Must come after initializeApplication, because the handler it posts to is created inside
        // that call.
        postToHandler(this::initializeDeferred);

        try {
            // Any exception from removing invalid groups is swallowed so a database problem cannot
            // stop startup.
            DatabaseFactory.getGroupDatabase(getInstance()).deleteInvalidGroups();
        } catch (Exception e) {

        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Fires when the first activity of the process starts, so it marks the whole app visible
        // and announces online status.
        appVisible = true;
        PreferenceUtil.setAppVisible(this, true);
        LogUtil.info(TAG, "App is now visible.");
        TraceLog.print(TAG, "fileDomUrl:" + getFileDomainUrl());
        sendOnlineStatus(1);

        // Queues a conversation update job for multi-device accounts; getJobManager builds the
        // manager if it does not exist yet.
        syncMultiDeviceConversations();

        if (PreferenceUtil.shouldReportStatistics(this)) {
            // Statistics use fixed arguments and are sent only while preferences ask for a report.
            reportStatistics(0, 1, 1, "1.4.27");
        }

        EventBusUtils.post(new AppTurnToForegroundEvent());

        // Clears the launcher badge while the app is in front; onStop sets it back to the unread
        // count.
        MessageNotifier.updateBadge(this, 0);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Fires a short moment after the last activity stops, so quick screen switches inside the
        // app do not mark it hidden.
        appVisible = false;
        PreferenceUtil.setAppVisible(this, false);
        sendOnlineStatus(0);

        LogUtil.info(TAG, "App is no longer visible.");
        EventBusUtils.post(new AppTurnInBackEvent());

        MessageNotifier.updateBadge(this, DatabaseFactory.getThreadDatabase(this).getUnreadCount());

        // Records when the app went to the background.
        ActivityTimeTracker.setLastBackgroundTime(System.currentTimeMillis());
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    private void initRealm() {

        Realm.init(this);
        // After this every Realm.getDefaultInstance opens antMessenger.realm; a model change needs
        // a higher schemaVersion and a matching step in RealmMigrationHandler, or opening the file
        // fails.
        RealmConfiguration configuration = new RealmConfiguration.Builder().name("antMessenger.realm").schemaVersion(2).migration(new RealmMigrationHandler()).build();

        Realm.setDefaultConfiguration(configuration);

    }

    /**
     * ProviderInstaller.installIfNeeded can block, so it runs on the AsyncTask pool, and only when
     * the network access object asks for it; any Throwable, such as missing Google Play services,
     * is logged and startup goes on.
     */
    @SuppressLint("StaticFieldLeak")
    private void installSecurityProvider() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                if (new SignalServiceNetworkAccess(ApplicationContext.this).requiresSecurityProvider(ApplicationContext.this)) {
                    try {
                        ProviderInstaller.installIfNeeded(ApplicationContext.this);
                    } catch (Throwable t) {
                        LogUtil.warn(TAG, t);
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initDeviceState()
    {
        DeviceStateManager.getInstance().init(this);
    }

    /**
     * Each call builds a new module and object graph, replacing the old ones, then broadcasts
     * ACTION_REFRESH_ACCOUNT_MANAGER so local receivers of that action can pick up the new account
     * manager.
     */
    public void initCommunicationModule()
    {
        communicationModule = new SignalCommunicationModule(this, new SignalServiceNetworkAccess(this));

        objectGraph = ObjectGraph.create(communicationModule,new AxolotlStorageModule(this));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_REFRESH_ACCOUNT_MANAGER"));

        LogUtil.info("home", "initsignal module->" + communicationModule + " - " + objectGraph);
    }

    private void initExpiringMessageManager()
    {
        TraceLog.print(TAG, "Life Cycle:onCreate initializeExpiringMessageManager");
        this.expiringMessageManager = new ExpiringMessageManager(this);
    }

    private void initConversationManager() {
        conversationManager = new ConversationManager(this);
    }

    public void registerActivity(BaseActionBarActivity t) {
        activities.add(t);
    }

    public void unregisterActivity(BaseActionBarActivity t) {
        activities.remove(t);
    }

    public void initJobManager()
    {
        // Jobs run on 5 consumer threads under requirement providers for connectivity, screen and
        // storage, with this class as injector and a JobCreator to rebuild stored jobs; the
        // communication module is rebuilt right after so injection has an object graph.
        this.jobManager = JobManager.newBuilder(this)
                .withName("TextSecureJobs")
                .withDependencyInjector(this)
                .withJobCreator(new JobCreator())
                .withRequirementProviders(new ConnectivityJobFactory(this), new ScreenJobFactory(this), new StorageJobFactory())
                .withConsumerThreads(5)
                .build();
        initCommunicationModule();
    }

    /**
     * Routes libsignal protocol logging through SignalLogger and initialises AppLogger; the
     * LogInitializer is kept for getLogManager.
     */
    private void initLogging()
    {
        LogUtil.info("testlog", "init logging->");
        logManager = new LogInitializer(this);
        SignalProtocolLoggerProvider.setProvider(new SignalLogger());
        AppLogger.init(this,true,false);
    }

    /**
     * Creates the Ant folder and the user home folder on external storage from a new thread;
     * mkdirs results are ignored, so a failure to create them raises no error.
     */
    public void createStorageFolders() {

        new Thread() {
            @Override
            public void run() {
                super.run();

                File rootDir = new File(Environment.getExternalStorageDirectory(), "Ant");
                if (!rootDir.exists()) rootDir.mkdirs();

                File newFlie = new File(Environment.getExternalStorageDirectory(), AntPaths.USER_HOME);
                if (!newFlie.exists()) newFlie.mkdirs();
            }
        }.start();
    }

    /**
     * Both are scheduled from the background task started in initJobs.
     */
    private void startBackgroundListeners() {
        RotateSignedPreKeyListener.schedule(this);
        LocalBackupListener.schedule(this);
    }

    private ExecutorService executor;

    /**
     * Creates a cached thread pool on first use and a fresh one if the old pool was shut down; an
     * exception thrown by execute, such as a rejection, is printed and the runnable is dropped.
     */
    public void executeBackground(Runnable runnable) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            executor.execute(runnable);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public void onReady() {

    }

    private void createSignedPreKey()
    {
        // Queues the pre-key job only while preferences say no signed pre-key is registered; it
        // uses the jobManager field directly, so it must run after the manager exists, as initJobs
        // ensures.
        if (!PreferenceUtil.isSignedPreKeyRegistered(this)) {
            jobManager.add(new CreateSignedPreKeyJob(this));
        }
    }

    private void syncMultiDeviceConversations()
    {
        if(PreferenceUtil.isMultiDevice(this))
            ApplicationContext.from(this).getJobManager().add(new MultiDeviceConversationsUpdateJob(this));
    }

    /**
     * Returns true when the caller should stop because the app had to be re-initialized and the
     * passphrase screen was started. The check calls getJobManager, which builds a missing job
     * manager, so in practice it trips on a missing instance, activity tracker or communication
     * module. While redirecting is set, further calls return true without starting another screen.
     */
    public static boolean redirectToPassphraseIfNeeded(Activity activity)
    {
        if(activity.getApplication() instanceof ApplicationContext)
        {
            if(instance == null || instance.getActivityTracker() == null || instance.getJobManager() == null || instance.getCommunicationModule() == null)
            {
                if (redirecting) {
                    return true;
                }
                redirecting = true;
                instance = (ApplicationContext) activity.getApplication();
                instance.initializeApplication();
                activity.startActivity(new Intent(activity, PassphraseCreateActivity.class));
                redirecting = false;
                return true;
            }
        }
        return false;
    }

    public void initWebRtc() {
        // The flag is set before the work, so a failed native load is not attempted again on later
        // calls.
        if (webRtcInitialized) return;
        webRtcInitialized = true;

        // The activity lifecycle logger is registered only once, together with the WebRTC setup.
        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());

        try {
            Set<String> HARDWARE_AEC_BLACKLIST = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
                add("Moto G5");
                add("Moto G (5S) Plus");
                add("Moto G4");
                add("TA-1053");
                add("Mi A1");
                add("E5823");
                add("Redmi Note 5");
            }};

            Set<String> OPEN_SLES_BLACKLIST = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
            }};

            String build = Build.MODEL;
            // Models in the first set switch to WebRTC's own acoustic echo canceller.
            if (HARDWARE_AEC_BLACKLIST.contains(build)) {
                WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
            }

            // OpenSL ES is blacklisted on every model except the two in the second set, so only
            // those keep using it.
            if (!OPEN_SLES_BLACKLIST.contains(build)) {
                WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
            }

            // PeerConnectionFactory is initialized once for the process; a missing native library
            // throws UnsatisfiedLinkError, which is logged.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions());
        } catch (UnsatisfiedLinkError e) {
            LogUtil.warn(TAG, e);
        }

    }

    /**
     * Rebuilds the account manager for the stored local number, fetches the user config off the
     * main thread, and routes by the result: invite-code accounts go to the invite code screen,
     * other accounts to the home screen, and a failed fetch to the login screen.
     */
    @SuppressLint("StaticFieldLeak")
    public static void initUserSession() {

        localNumber = PreferenceUtil.getLocalNumber(getInstance());
        accountManager = AccountManagerFactory.createAccountManager(getInstance(), "", localNumber);

        new AsyncTask<Void, Void, UserConfig>() {
            @Override
            protected UserConfig doInBackground(Void... voids) {
                UserConfig userConfig = null;
                try {
                    // An IOException leaves userConfig null, which sends the user to the login
                    // screen in onPostExecute.
                    userConfig = accountManager.getConfig();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return userConfig;
            }

            @Override
            protected void onPostExecute(UserConfig userConfig) {
                super.onPostExecute(userConfig);
                if (userConfig != null) {
                    if (userConfig.isInviteCodeRegistered()) {
                        // Invite-code accounts are marked registered and still requiring an invite
                        // code before the invite code screen opens.
                        PreferenceUtil.setInviteCodeRegistered(getInstance(), true);
                        PreferenceUtil.setRegistrationComplete(getInstance(), true);
                        PreferenceUtil.setInviteCodeRequired(getInstance(), true);
                        InputInviteCodeActivity.start(getInstance());
                        TraceLog.print("ApplicationContext", "UserConfig1");
                    } else {
                        // A normal account queues a notices job and is marked as fully logged in
                        // before the home screen opens.
                        from(getInstance()).getJobManager().add(new GetNoticesJob(getInstance()));
                        PreferenceUtil.setRegistrationComplete(getInstance(), true);
                        PreferenceUtil.setLoginComplete(getInstance(), true);
                        PreferenceUtil.setLoginStatus(getInstance(), "succ");
                        PreferenceUtil.setInviteCodeRequired(getInstance(), false);

                        AntHomeActivity.start(getInstance());
                        // Runs after the home screen is started, so it finishes the registered
                        // screens behind it.
                        getInstance().finishAllActivities();
                        TraceLog.print("ApplicationContext", "UserConfig4");
                    }
                } else {
                    Intent intent = new Intent(getInstance(), LoginHomeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an
                    // activity, starts this screen.
                    getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void handleReloginBroadcast() {
        // Which signal is sent depends on the screen in front: the home screen or a
        // passphrase-required screen marks the account inactive and asks for relogin, the
        // migration QR screen gets its own notice, and any other screen gets nothing.
        if (getInstance().getActivityTracker().getCurrentActivity() instanceof AntHomeActivity||getInstance().getActivityTracker().getCurrentActivity() instanceof PassphraseRequiredActionBarActivity ) {
            PreferenceUtil.setAccountActive(getInstance(), false);
            PreferenceUtil.setReloginRequired(getInstance(), true);
            EventBus.getDefault().post(new ReminderUpdateEvent());
            LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent("BROARCAST_ACTION_SHOULD_RELOGIN"));
        } else if (getInstance().getActivityTracker().getCurrentActivity() instanceof MigrateMessageQrCodeActivity) {
            LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent("NOTICE_OTHER_DEIVICE_MIGRATE"));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void reportStatistics(int action, int oldVersion, int versionCode, String newVersion) {
        // Builds the account manager on the calling thread and sends the statistics from the
        // AsyncTask pool; an IOException is only printed.
        SignalServiceAccountManager accountManager = AccountManagerFactory.createAccountManager(this);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    accountManager.statistics(action, oldVersion, versionCode, newVersion);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void syncReadMetion()
    {
        if(!appVisible)
            return;
        if (!NetworkStateUtil.isNetworkAvailable(getBaseContext())) {
            return;
        }
        // All pending read mentions are sent in one call.
        ArrayList<ReadMetion> readMentions = DatabaseFactory.getReadMentionDatabase(getBaseContext()).getAll();
        if (readMentions != null && readMentions.size() > 0) {
            try {
                ApplicationContext.getInstance().getCommunicationModule().provideSignalAccountManager().readMetion(readMentions);
                // Rows are deleted by timestamp only after the server call returns; an IOException
                // leaves them all for the next round 5 s later.
                for (ReadMetion readMetion1 : readMentions) {
                    DatabaseFactory.getReadMentionDatabase(getBaseContext()).delete(readMetion1.getTimestamp());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtil.info(TAG,"delete readMetion:"+readMentions.toString());
        }
    }

    private void syncDeleteCacheMsgs() {
        if(!appVisible)
            return;
        if (!NetworkStateUtil.isNetworkAvailable(getBaseContext())){
            return;
        }
        ArrayList delCacheMsgs = DatabaseFactory.getDeleteCacheMessageDatabase(getBaseContext()).getAll();
        List<ResponseDelCacheMsg.DeleteMessages> delCacheMsg;
        if (delCacheMsgs != null && delCacheMsgs.size() > 0) {
            try {
                // All pending deletions are sent in one request, and the server answers with a
                // status per message.
                ResponseDelCacheMsg responseDelCacheMsg = new ResponseDelCacheMsg(delCacheMsgs);
                LogUtil.info(TAG,"initDelCacheMsg getDelCacheMsgs size:"+delCacheMsgs.size()+"getDelCacheMsgs:"+delCacheMsgs.toString());
                delCacheMsg = ApplicationContext.getInstance().getCommunicationModule().provideSignalAccountManager().delCacheMsg(responseDelCacheMsg);
                for (ResponseDelCacheMsg.DeleteMessages deletemsg : delCacheMsg) {
                    // Status 200 removes the pending row; any other status writes the returned
                    // entry back so it is sent again in a later round.
                    if(deletemsg.getStatus() == 200){
                        DatabaseFactory.getDeleteCacheMessageDatabase(getBaseContext()).delete(deletemsg.getTimestamp());
                    }else {
                        DatabaseFactory.getDeleteCacheMessageDatabase(getBaseContext()).update(deletemsg);
                    }
                }
                LogUtil.info(TAG,"initDelCacheMsg"+" delCacheMsg size:"+delCacheMsg.size()+" delCacheMsg:"+delCacheMsg.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshDomainService() {
        if(!appVisible)
            return;
        if (!NetworkStateUtil.isNetworkAvailable(getBaseContext())){
            return;
        }
        // The first call only records the time; later calls refresh at most every 5 minutes
        if (lastDomainRefreshTime == 0) {
            lastDomainRefreshTime = System.currentTimeMillis();
            return;
        }
        // If the last refresh time is T, GetDomainService starts on the first round after T +
        // 300,000 ms, five minutes, and T moves to that moment.
        if (lastDomainRefreshTime < System.currentTimeMillis() - 1000 * 60 * 5) {
            lastDomainRefreshTime = System.currentTimeMillis();
            LogUtil.debug(TAG, "initGetDomainService 5分钟开始轮询防封地址");
            startService(new Intent(getApplicationContext(), GetDomainService.class));
        }
    }

    /**
     * 0 means no visible, online round has run yet; the first such round only stores the time.
     */
    private long lastDomainRefreshTime;

    /**
     * 设置在线状态
     * @param status 1 在线, 0 离线
     */
    @SuppressLint("StaticFieldLeak")
    private void sendOnlineStatus(final int status) {
        // Sends 1 for online or 0 for offline on the AsyncTask pool. A failed online send is
        // retried on the main thread while the app stays visible; a failed offline send is not
        // retried.
        TraceLog.print(TAG, "sendOnlineStatus ..." + status);
        // Skips an offline send when the last successful send was already offline; online sends
        // are never skipped here.
        if (!sendOnlineStatusAllowed && status == 0) return;
        new AsyncTask<Void, Void, Boolean>() {

            @SuppressLint("StaticFieldLeak")
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Without a communication module or sender there is nothing to send; returning
                // true also stops the retry.
                if (getCommunicationModule() == null || getCommunicationModule().provideSignalMessageSender() == null ) {
                    return true;
                }
                long sendOnlineStauesSuccessTime = 0;
                try {
                    TraceLog.print(TAG, "sendOnlineStatus start:" + System.currentTimeMillis());
                    sendOnlineStauesSuccessTime = getCommunicationModule().provideSignalMessageSender().sendOnlineStatus(status);
                    TraceLog.print(TAG, "sendOnlineStatus end:" + System.currentTimeMillis());
                    TraceLog.print(TAG, "sendOnlineStatus time:" + sendOnlineStauesSuccessTime);
                    if (0 != sendOnlineStauesSuccessTime)
                        PreferenceUtil.setServerTimeOffset(getInstance(), sendOnlineStauesSuccessTime - System.currentTimeMillis());
                    // Only a successful send updates the flag, so it follows the last status the
                    // server accepted.
                    sendOnlineStatusAllowed = status == 1;
                    return true;
                } catch (IOException e) {
                    // The exact message "No connection!" restarts the login service 500 ms later
                    // on the main thread; any other IOException only counts as a failure.
                    if ("No connection!".equals(e.getMessage())) {
                        ThreadUtil.runOnMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restartLoginService();
                            }
                        }, 500);
                    }
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only online sends are retried, 500 ms later, and each retry can schedule another
                // while the failures go on.
                if (!result && status == 1) {
                    ThreadUtil.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retrySendOnlineStatus(status);
                        }
                    }, 500);
                }
            }

            private void restartLoginService() {
                startService(new Intent(getApplicationContext(), LoginRuntimeService.class));
                // Along with the restart, posts a MessageBundleJobEvent with the value 15.
                EventBusUtils.post(new MessageBundleJobEvent(15));
            }

            private void retrySendOnlineStatus(int status) {
                // The retry is dropped once the app is hidden, which ends the chain of retries
                // when the user leaves.
                if (appVisible) {
                    sendOnlineStatus(status);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Forgets the attachment as the one in use when it is deleted. */
    public void removeAttachment(AttachmentId attachmentId) {
        if (attachmentId != null && attachmentId.equals(currentAttachment)) {
            currentAttachment = null;
        }
    }
}
