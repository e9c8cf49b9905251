/*
 * Hosts the main tabbed screen. A ViewPager holds the call-log, chat-list, contacts and self-info
 * fragments, with MagicIndicator tabs, and a ConversationFragment slides over the pager through a
 * TouchDispatcher. Start-up has two stages: onCreate builds the views and starts a background
 * network init, and checkToCompleteInit later runs initRunnable once initDone is true and the
 * application reports ready and fully initialized. EventBus events and local broadcasts drive
 * opening and closing conversations, tab titles, badges, connection checks and enterprise domain
 * and license checks. A failed license check can end in LogoutTask, which wipes local storage and
 * returns to the login screen.
 */
package com.beltadex.ant.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.crypto.IdentityKeyUtil;
import com.beltadex.ant.crypto.MasterSecret;
import com.beltadex.ant.crypto.MasterSecretUtil;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.database.ThreadDatabase;
import com.beltadex.ant.events.AppTurnInBackEvent;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.events.GetDomainEvent;
import com.beltadex.ant.events.GetEnterpriseDomainEvent;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.events.HasInviteCodeEvent;
import com.beltadex.ant.events.HomePageActionEvent;
import com.beltadex.ant.events.JoinGroupEvent;
import com.beltadex.ant.events.MessageBundleJobEvent;
import com.beltadex.ant.events.OpenConversationEvent;
import com.beltadex.ant.events.RefreshCustomStatusEvent;
import com.beltadex.ant.hwpush.HwPush;
import com.beltadex.ant.jobs.GetMessageBundleJob;
import com.beltadex.ant.jobs.GetSelfIpJob;
import com.beltadex.ant.jobs.RetrieveProfileAvatarJob;
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.jobs.SyncModeJob;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.login.login.login.ServerData;
import com.beltadex.ant.notifications.MarkReadReceiver;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.sealing.sealing.GetDomainService;
import com.beltadex.ant.sealing.sealing.GetEnterpriseDomainService;
import com.beltadex.ant.search.model.MessageResult;
import com.beltadex.ant.service.LoginRuntimeService;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.ui.AppDangerHintActivity;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.friends.AddFriendActivity;
import com.beltadex.ant.ui.friends.NewFriendListActivity;
import com.beltadex.ant.ui.group.NewCreateGroupActivity;
import com.beltadex.ant.ui.pswlock.PswLockActivity;
import com.beltadex.ant.ui.setting.OnlineStatusChangeEvent;
import com.beltadex.ant.ui.setting.ScanActivity;
import com.beltadex.ant.ui.view.HomeTabView;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.ScrollableViewPager;
import com.beltadex.ant.ui.view.TouchableConstraintLayout;
import com.beltadex.ant.ui.view.TouchableFrameLayout;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.JoinGroupUtils;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.NetworkStateChangedEvent;
import com.beltadex.ant.video.PipVideoPlayerView;

import ui.theme.skin.core.widget.ThemeAware;
import com.beltadex.ant.theme.ThemeColors;

import lib.app.common.CommonLog;
import lib.app.common.ErrorHandler;
import com.beltadex.ant.push.AccountManagerFactory;
import lib.app.main.cloud.disk.CloudDiskUtil;
import base.app.core.config.AppConfig;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.MessageRecord;
import lib.app.main.enterprise.EnterpriseLicenseChecker;
import lib.app.main.license.LicenseCrypto;
import lib.app.main.license.LicenseUtil;
import com.beltadex.ant.util.AppLog;
import lib.app.main.network.state.NetworkStateUtil;
import lib.app.main.permission.PermissionUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import lib.app.main.search.SearchPanel;
import lib.app.main.search.options.SearchBuilder;
import lib.app.main.search.options.SearchEventListener;
import app.ant.core.sms.MessageSender;
import com.beltadex.ant.contactshare.ContactShareUtils;
import lib.app.main.ui.click.PopupClickListener;
import lib.app.main.ui.dialog.confirm.AppVersionHelper;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import lib.app.main.ui.home.helper.DynamicThemeController;
import lib.app.main.ui.home.helper.TouchDispatcher;
import app.core.main.ui.lock.ActivityTimeTracker;
import com.beltadex.ant.ui.call.AccountStateManager;
import lib.app.main.ui.state.CallController;
import lib.app.main.ui.task.PermissionRequest;
import lib.app.main.ui.task.UpdateDownloader;
import lib.app.main.ui.widget.EncryptedGroupDialog;
import lib.app.main.ui.widget.OnTouchLayoutListener;
import lib.app.main.ui.widget.UpdateDialog;
import lib.app.main.update.UpdateHelper;
import lib.app.main.util.AppInitializer;
import lib.app.main.util.AppStartTracker;
import lib.im.app.util.ConversationCleaner;
import com.beltadex.ant.util.DebugFlags;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import lib.app.main.util.SettingsManager;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import com.media.pip.PipPlayerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessagePipe;
import org.whispersystems.signalservice.internal.push.AddFriendRequestData;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.DialogSetting;
import org.whispersystems.signalservice.internal.push.UpdateInfo;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.push.UserConfig;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * Implements ThemeAware so applyTheme can be called from outside when the theme changes. onCreate
 * registers both this activity and the base handler's theme observer with the shared static
 * lifecycleHelper.
 */
public class AntHomeActivity extends PassphraseRequiredActionBarActivity implements ThemeAware {

  @Override
  public boolean drawNavigationBarDivider() {
    return false;
  }

  @Override
  public boolean supportSlideBack() {
    return false;
  }

  @Override
  public boolean animIn() {
    return false;
  }

  @Override
  public boolean animOut() {
    return false;
  }

  /**
   * Static, so every instance of this activity shares it. onCreate registers with it and onDestroy
   * calls clear on it after super.onDestroy.
   */
  private static final DynamicThemeController lifecycleHelper = new DynamicThemeController();

  private CallRecordFragment callRecordFragment;
  private ConversationListFragment conversationListFragment;
  private ConversationFragment conversationFragment;
  private ContactorsFragment contactorsFragment;
  private SelfInfosFragment selfInfosFragment;

  /**
   * Set in onCreate to the most recently created instance. Nothing in this class clears it, so it
   * can still refer to a destroyed activity.
   */
  public static AntHomeActivity instance;
  /**
   * Set from the "from_change_language" extra in dispatchIntentAction. When it is true, every
   * thread is marked as needing an update.
   */
  private boolean fromChangeLanguage;
  /**
   * Written only by onEvent(OnlineStatusChangeEvent): 0 when connected, 1 when connecting or
   * disconnected.
   */
  private int connectStatus;

  /**
   * Obtained once in onCreate and shared by the sync tasks, LogoutTask and fetchUserConfig.
   * checkEnterpriseLicense builds its own separate account manager instead.
   */
  private SignalServiceAccountManager accountManager;

  /**
   * Holds the launch intent's extras when initRunnable finds the account not ready, so they are
   * kept past that branch.
   */
  private Bundle pendingExtras;

  /**
   * FLAG_ACTIVITY_NEW_TASK is added only for a context that is not an activity (the application).
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, AntHomeActivity.class);
    // Putting any extra makes getExtras non-null, and dispatchIntentAction handles only intents
    // whose extras are non-null.
    intent.putExtra("INIT_EXTRA", true);
    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onPreCreate() {
    super.onPreCreate();
  }

  @SuppressLint("StaticFieldLeak")
  @Override
  protected void onCreate(Bundle savedInstanceState, boolean ready) {
    // Zero for both animation resources turns off the activity transition.
    overridePendingTransition(0, 0);
    instance = this;
    // Keeps the soft keyboard hidden on entry. ADJUST_RESIZE shrinks the window when the keyboard
    // opens instead of panning the content.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    setContentView(R.layout.activity_ant_home);
    // Must be set before the sync tasks and LogoutTask run, because they call methods on it
    // without a null check.
    accountManager = AccountManagerFactory.getAccountManager(this);

    // True until checkIfShowPswLock has run once. Both initRunnable and dispatchIntentAction test
    // it, so the lock screen check happens at most once per activity instance.
    lockPending = true;
    // The deferred second start-up stage. Only checkToCompleteInit runs it, and runnableStarted
    // makes sure it runs at most once even though initViews and the init task's onPostExecute both
    // call checkToCompleteInit.
    initRunnable = new Runnable() {
      @Override
      public void run() {
        // Set before any other work, so a nested checkToCompleteInit call made while this body
        // runs cannot start it again.
        runnableStarted = true;
        // refresh theme
        applyTheme();
        if (PreferenceUtil.isAccountReady(AntHomeActivity.this)) {
          List<MessageRecord> messages = new ArrayList<>();
          // Pending messages from the SMS and MMS tables go into one list and are all resent in a
          // single pass.
          messages.addAll(DatabaseFactory.getSmsDatabase(AntHomeActivity.this).getPendingMessages());
          messages.addAll(DatabaseFactory.getMmsDatabase(AntHomeActivity.this).getPendingMessages());
          for (MessageRecord messageRecord : messages) {
            MessageSender.resend(AntHomeActivity.this, messageRecord);
          }
          ApplicationContext.getInstance().getJobManager().add(new GetSelfIpJob(AntHomeActivity.this));

          markMessagesRead();

          if (ApplicationContext.getInstance().getConnectStatus() != OnlineStatusChangeEvent.ConnectStatus.CONNECTED) { //如果当前连接状态不是已连接，则发送tcp连接
            // GetMessageBundleJob is queued only while the connection status is not CONNECTED, so
            // an existing connection is not started again.
            ApplicationContext.getInstance().getJobManager().add(new GetMessageBundleJob(AntHomeActivity.this));
          }

          // Empty server data means no enterprise setup is stored. In that case the current
          // version name is saved in SettingsManager with the value "1".
          if (TextUtils.isEmpty(PreferenceUtil.getServerData(getBaseContext()))) {
            SettingsManager.getInstance().save(AppVersionHelper.getVersionName(getApplicationContext()), "1");
          }

          UpdateHelper.checkUpdate(AntHomeActivity.this);
          if (!PreferenceUtil.isSettingsInitialized(AntHomeActivity.this)) {
            PreferenceUtil.setSettingsInitialized(AntHomeActivity.this, true);
          }

          if (!PreferenceUtil.isPrivacyInitialized(AntHomeActivity.this)) {
            PreferenceUtil.setPrivacyInitialized(AntHomeActivity.this, true);
          }
          // requestAppConfig loads the config only when the preferences say it is not already
          // loaded.
          if (AppConfig.getInstance().isEnabled()) {
            requestAppConfig();
          }

          // Registers vendor push. HwPush handles devices it recognises. Otherwise MiPush
          // registers only when Build.MANUFACTURER equals the literal ignoring case. Any other
          // device registers no vendor push here.
          if (HwPush.getInstance().isHuaWei()) {
            HwPush.getInstance().registerPush();
          } else {
            LogUtil.info(TAG, "MiPushClient.registerPush:" + Build.MANUFACTURER);
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
              MiPushClient.registerPush(ApplicationContext.getInstance(), "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
            }
          }

          // The order matters. Receivers are registered and the conversation fragment is created
          // before dispatchIntentAction, whose home_action cases 101 and 105 call methods on
          // conversationFragment.
          loadFriendsAndBlacklist();
          registerDangerHintReceiver();
          initConversation();
          dispatchIntentAction(getIntent());
        } else { //check pswlock
          // Account not ready: the launch extras are stashed, the lock screen may be shown, and a
          // conversation fragment is still created so that later intents find one.
          if (getIntent().getExtras() != null) {
            pendingExtras = getIntent().getExtras();
          }
          //show psw activity
          if (lockPending) {
            checkIfShowPswLock();
          }
          initConversation();
        }


        // Runs in both branches, so start-up is recorded whether or not the account was ready.
        AppStartTracker.onAppStarted(getApplicationContext());
      }

      // On a restored instance, the framework has already re-added the fragment tagged
      // "conversation". That stale copy gets the listener, the overlay closes, and the copy is
      // removed before a fresh fragment replaces the container under the same tag.
      // commitAllowingStateLoss avoids an IllegalStateException when this runs after state has
      // been saved.
      private void initConversation() {
        AppLog.error("testinitchat", "init conversation->" + savedInstanceState + " - " + touchContainer.getChildCount());

        if (savedInstanceState != null) {
          conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentByTag("conversation");
          if (conversationFragment != null) {
            conversationFragment.setConversationListener(dynamicLanguage);
            touchDispatcher.closeAnimated(AntHomeActivity.this::onMessageRefresh);
            getSupportFragmentManager().beginTransaction().remove(conversationFragment).commitAllowingStateLoss();
          }
        }

        // More than one child means views are left over from an earlier fragment, so the container
        // is cleared before the replace.
        if (touchContainer != null && touchContainer.getChildCount() > 1) {
          touchContainer.removeAllViews();
        }

        conversationFragment = new ConversationFragment();
        conversationFragment.setConversationListener(dynamicLanguage);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.touch_layout_container, conversationFragment, "conversation")
                .commitAllowingStateLoss();
      }
    };
    // Application network init runs on the thread pool. Its exceptions are caught, so
    // onPostExecute still runs on the main thread, initialises jobs, tries checkToCompleteInit and
    // refreshes groups.
    initTask = new AsyncTask<Object, Void, Object>() {
      @Override
      protected Object doInBackground(Object[] objects) {
        AppLog.error("testinit", "appinit ->" + ApplicationContext.getInstance().isFullyInitialized() + " - " + ApplicationContext.getInstance().isNetworkInitialized());

        try {
          ApplicationContext.getInstance().initNetworkInfo();
        } catch (Exception e) {
          e.printStackTrace();
        }

        return null;
      }

      @Override
      protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        ApplicationContext.getInstance().initJobs();

        AppLog.error("testhome", "after app init next->" + ApplicationContext.getInstance().isFullyInitialized() + " - " + ApplicationContext.getInstance().isReady());

        // This is the second of the two calls to checkToCompleteInit. initViews already made the
        // first call during onCreate, so this call only runs initRunnable if the application
        // became ready in the meantime.
        checkToCompleteInit();
        DatabaseFactory.getGroupDatabase(getApplicationContext()).refreshGroups();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    DebugFlags.init(getApplicationContext());
    // Runs synchronously inside onCreate. The task's onPostExecute is posted to the same main
    // thread and cannot run until onCreate returns, so initDone is always true by the time the
    // task finishes.
    initViews();

    // Enables every @Subscribe method below. onDestroy unregisters it.
    EventBusUtils.register(this);

    startService(new Intent(this, LoginRuntimeService.class));

    getLifecycleHelper().register(getDynamicThemeHandler().getThemeObserver());
    getLifecycleHelper().register(this);

    // When a local number is stored, the user's own profile is refreshed through a
    // RetrieveProfileJob.
    String addressText = PreferenceUtil.getLocalNumber(getBaseContext());
    if (!TextUtils.isEmpty(addressText)) {
      Address address = Address.fromSerialized(addressText);
      Recipient recipient = Recipient.from(getBaseContext(), address, true);
      ApplicationContext.from(getApplicationContext()).getJobManager().add(new RetrieveProfileJob(getApplicationContext(), recipient));
    }

    fetchAddFriendRequests();
    // SyncModeJob is queued only until the preference records the sync mode as done.
    if (!PreferenceUtil.isSyncModeDone(this)){
      ApplicationContext.getInstance().getJobManager().add(new SyncModeJob(this));
    }

    checkEnterpriseDomain();

    // For the single error code it checks, this shows the license dialog with deleted_tip.
    // isPswLockShown guards it so the dialog appears once, and runOnUiThread is used because the
    // callback may arrive off the main thread. Setting the flag also stops the pending delayed
    // connection checks.
    ErrorHandler.setCallback(new ErrorHandler.Callback() {
      @Override
      public void onError(int errorCode) {
        if (errorCode == 889 && !isPswLockShown) {
          isPswLockShown = true;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showLicenseDialog(getString(R.string.deleted_tip));
            }
          });
        }
      }
    });

    // Connection checks are scheduled at 2, 5, 8 and 10 seconds after creation. Each one is
    // skipped once isPswLockShown has been set by the error callback.
    ApplicationContext.getInstance().postDelayedToHandler(this::checkConnectionDelayed, 2000);
    ApplicationContext.getInstance().postDelayedToHandler(this::checkConnectionDelayed5s, 5000);
    ApplicationContext.getInstance().postDelayedToHandler(this::checkConnectionDelayed8s, 8000);
    ApplicationContext.getInstance().postDelayedToHandler(this::checkConnectionDelayed10s, 10000);
  }

  /**
   * The four delayed-check methods have identical bodies, and each is the target of one of the
   * scheduled posts.
   */
  private void checkConnectionDelayed() {
    if (!isPswLockShown) {
      checkConnection();
    }
  }

  private void checkConnectionDelayed5s() {
    if (!isPswLockShown) {
      checkConnection();
    }
  }

  private void checkConnectionDelayed8s() {
    if (!isPswLockShown) {
      checkConnection();
    }
  }

  private void checkConnectionDelayed10s() {
    if (!isPswLockShown) {
      checkConnection();
    }
  }

  public static DynamicThemeController getLifecycleHelper() {
    return lifecycleHelper;
  }

  /**
   * An intent delivered to the running instance goes through the same dispatch as the launch
   * intent, including the lock check while lockPending is still true.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    dispatchIntentAction(intent);
  }

  /**
   * Set at the end of initViews. It gates checkToCompleteInit and the title refresh in onResume.
   */
  private boolean initDone;
  /**
   * Set to true by MessageBundleJobEvent action 14 and back to false by action 15. While it is
   * false, updateHomeTitle shows loading or the chats title on the chat tab depending on the
   * connection state.
   */
  private boolean chatListLoaded = false;

  /**
   * Starts three independent background tasks. Nothing orders them relative to each other.
   */
  private void loadFriendsAndBlacklist() {
    syncFriendList();
    syncDialogSettings();
    syncBlackList();
  }

  private Runnable initRunnable;
  private AsyncTask initTask;

  @Override
  protected void onResume() {
    super.onResume();
    // The stored invite link is cleared before use, so it is handled only once. The hash id is the
    // text after the last '/': "a/b/XYZ" gives "XYZ". A link ending in '/' gives an empty id and a
    // toast. A link with no '/' uses the whole string, since lastIndexOf returns -1.
    String mInviteLink = PreferenceUtil.getInviteLink(this);
    if (!TextUtils.isEmpty(mInviteLink)) {
      PreferenceUtil.setInviteLink(this, null);
      int position = mInviteLink.lastIndexOf("/");
      String hashId = mInviteLink.substring(position + 1);
      if (!TextUtils.isEmpty(hashId)) {
        JoinGroupUtils.joinByLink(this, hashId, JoinGroupUtils.Type.LINK);
      } else {
        ToastUtil.showToast(getBaseContext(), R.string.scan_qr_code_later);
      }
    }

    AppLog.error("testthreaddbnotify", "resume home->");
    // Forces thread listeners to reload each time the activity comes back.
    DatabaseFactory.getThreadDatabase(getApplicationContext()).notifyAllListeners();

    LogUtil.info(TAG, "Life Cycle:onResume");
    MessageNotifier.updateNotification(AntHomeActivity.this);
    initializeScreenshotSecurity();
    // Everything below applies only while the chat tab is selected. onPageSelected handles the
    // lock icon when switching tabs.
    if (viewPager.getCurrentItem() != chatTabPosition) {
      return;
    }
    // The lock icon shows only when a lock password exists, and its selected state follows the
    // current locked flag.
    if (TextUtils.isEmpty(ActivityTimeTracker.getLockPassword())) {
      lockChatView.setVisibility(View.GONE);
    } else {
      lockChatView.setVisibility(View.VISIBLE);
      lockChatView.setSelected(ActivityTimeTracker.isLocked());
    }
    refreshExpiringMessages();

    // Skipped until initViews has finished, because updateHomeTitle reads viewPager and titleText.
    if (initDone) {
      updateHomeTitle();
    }
  }

  /**
   * FLAG_SECURE blocks screenshots and display on non-secure screens. It is set or cleared on
   * every resume, so a change to the preference takes effect when the user returns.
   */
  private void initializeScreenshotSecurity() {
    if (Build.VERSION.SDK_INT >= 14 && PreferenceUtil.isScreenSecurityEnabled(this)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  @Override
  public void applyTheme() {
    AppLog.error("testskin111", "update home theme->" + AppInitializer.getThemeName(getApplicationContext()) + " - " + ThemeColors.getInstance().isDarkMode());
    titleBar.applyTheme();
    setWindowBackground(ThemeColors.getInstance().getColor(R.color.background_color));
    this.getWindow().setNavigationBarColor(ThemeColors.getInstance().getColor(R.color.main_bottom_navigation_color_selector));
    if (callTab != null) {
      callTab.updateTheme();
    }
    if (contactsTab != null) {
      contactsTab.updateTheme();
    }
    if (chatTab != null) {
      chatTab.updateTheme();
    }
    if (meTab != null) {
      meTab.updateTheme();
    }
    getDynamicThemeHandler().getThemeObserver().apply();
    setStatusBarState(!ThemeColors.getInstance().isDarkMode(), 0);
  }

  @SuppressLint("StaticFieldLeak")
  private void syncBlackList() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      public Void doInBackground(Void... voids) {
        try {
          List<String> addedMeList = accountManager.getBlackListByOthers();
          List<User> blackList = accountManager.getBlackList();
          if (addedMeList != null && addedMeList.size() > 0) {
            for (int j = 0; j < addedMeList.size(); j++) {
              Recipient recipient = Recipient.from(AntHomeActivity.this, Address.fromSerialized(addedMeList.get(j)), true);
              ConversationCleaner.setBlockedByOther(AntHomeActivity.this, recipient, 1);
            }
          }

          if (blackList != null && blackList.size() > 0) {
            for (int i = 0; i < blackList.size(); i++) {
              Recipient recipient = Recipient.from(AntHomeActivity.this, Address.fromSerialized(blackList.get(i).getNumber()), true);
              ConversationCleaner.setBlocked(AntHomeActivity.this, recipient, true, false);
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void syncDialogSettings() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      public Void doInBackground(Void... voids) {
        try {
          List<DialogSetting> dialogSettings = accountManager.getDialogSetting();
          for (int i = 0; i < dialogSettings.size(); i++) {
            DialogSetting setting = dialogSettings.get(i);
            Recipient recipient = Recipient.from(AntHomeActivity.this, Address.fromSerialized(setting.getAddedNumber()), true);
            if (!recipient.isGroupRecipient()) {
              DatabaseFactory.getRecipientDatabase(AntHomeActivity.this).setReadAndBurn(recipient, setting.getReadAndBurn());
            }
            DatabaseFactory.getRecipientDatabase(AntHomeActivity.this).setMute(recipient, setting.getMute(), setting.getState());
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void syncFriendList() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      public Void doInBackground(Void... voids) {
        try {
          List<User> friendList = accountManager.getMyFriendList();

          RecipientDatabase database = DatabaseFactory.getRecipientDatabase(AntHomeActivity.this);

          for (User user : friendList) {
            Recipient recipient = Recipient.from(AntHomeActivity.this, Address.fromSerialized(user.getNumber()), true);
            RecipientDatabase.VibrateState vibrateState = RecipientDatabase.VibrateState.fromId(1);
            database.setFriendProfile(recipient, ProfileKeyUtil.getProfileKeyBytes(user.getProfileKey()), user.getName(),
                    user.getAvatar(), 1, user.getUserName(), user.getRemarkName(), user.getMobile(), user.getMessageReply(), user.getBkgColor()
                    , Constant.MESSAGE_RINGTONE, vibrateState, Constant.CALL_RINGTONE, vibrateState);
            if (!TextUtils.isEmpty(user.getAvatar())) {
              retrieveAvatar(recipient, user.getAvatar());
            }
            // Reconciles the first-change flags. With no stored status, both flags become true. If
            // the stored status equals the new one, the stored flags carry over. If they differ,
            // both flags become true again. A friend without a status clears the stored one.
            if(user.getCustomStatus() != null) {
              CustomStatus preCustomStatus = PreferenceUtil.getCustomStatus(AntHomeActivity.this, user.getNumber());
              if(preCustomStatus == null) {
                user.getCustomStatus().setFirstStatusChange(true);
                user.getCustomStatus().setFirstStatusSendChange(true);
              }else {
                if(preCustomStatus.equals(user.getCustomStatus())) {
                  user.getCustomStatus().setFirstStatusChange(preCustomStatus.isFirstStatusChange());
                  user.getCustomStatus().setFirstStatusSendChange(preCustomStatus.isFirstStatusSendChange());
                }else {
                  user.getCustomStatus().setFirstStatusChange(true);
                  user.getCustomStatus().setFirstStatusSendChange(true);
                }
              }
              PreferenceUtil.setCustomStatus(AntHomeActivity.this, user.getNumber(), user.getCustomStatus());
            }else {
              PreferenceUtil.setCustomStatus(AntHomeActivity.this, user.getNumber(), null);
            }
          }
          EventBusUtils.post(new RefreshCustomStatusEvent(403));
        } catch (IOException e) {
          e.printStackTrace();
        }
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void markMessagesRead() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      public Void doInBackground(Void... voids) {
        try {
          List<MessagingDatabase.ReadMessageInfo> readInfos = DatabaseFactory.getSmsDatabase(AntHomeActivity.this).setAllMessagesRead();
          readInfos.addAll(DatabaseFactory.getMmsDatabase(AntHomeActivity.this).setAllMessagesRead());
          MarkReadReceiver.process(AntHomeActivity.this, readInfos);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void retrieveAvatar(Recipient recipient, String avatar) {
    ApplicationContext.from(this).getJobManager().add(new RetrieveProfileAvatarJob(this, recipient, avatar));
  }

  /**
   * See the comment on its assignment in onCreate.
   */
  private boolean lockPending;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onJoinGroupEvent(JoinGroupEvent event) {
    if (!TextUtils.isEmpty(event.hashId)) {
      JoinGroupUtils.joinGroup(this, event.hashId, event.groupId, event.type);
    } else {
      ToastUtil.showToast(this, R.string.long_press_no_reason);
    }
  }

  /**
   * The expiring-message manager can still be null early in start-up, so the schedule check is
   * skipped until it exists.
   */
  private void refreshExpiringMessages() {
    LogUtil.info(TAG, "Life Cycle:onResume refreshExpiringMsgs ExpiringMessageManager.isNull:" + (ApplicationContext.getInstance().getExpiringMessageManager() == null));
    if (ApplicationContext.getInstance().getExpiringMessageManager() != null) {
      ApplicationContext.getInstance().getExpiringMessageManager().checkSchedule();
    }
  }

  /**
   * Acts only when not connected. Posting MessageBundleJobEvent(15) also reaches
   * onMessageBundleAction in this activity, which sets chatListLoaded to false and hides the chat
   * list until action 14 arrives.
   */
  private void checkConnection() {
    if (ApplicationContext.getInstance().getConnectStatus() != OnlineStatusChangeEvent.ConnectStatus.CONNECTED) { //如果当前连接状态不是已连接，则发送tcp连接
      EventBusUtils.post(new AppTurnInBackEvent());
      EventBusUtils.post(new MessageBundleJobEvent(15));
      LogUtil.info(TAG, "checkConnection getConnectStatus:" + ApplicationContext.getInstance().getConnectStatus());
    }
  }

  private BroadcastReceiver localReceiver;
  private BroadcastReceiver dangerHintReceiver;

  /**
   * Logs out: a progress dialog, then removing this device on the server (a failure there is only
   * logged), clearing preferences, resetting the database, regenerating keys and disconnecting the
   * message pipe. Every path returns 1, so onPostExecute always releases calls and PiP playback,
   * opens the login screen, finishes all tracked activities and reinitialises the application.
   */
  public class LogoutTask extends AsyncTask<Void, Void, Integer> {
    public LogoutTask() {
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      ProgressDialogUtil.show(AntHomeActivity.this);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
      try {
        // The device id is parsed from preferences, so a missing or non-numeric value throws here
        // and is caught by the same handler.
        accountManager.removeDevice(Long.parseLong(PreferenceUtil.getDeviceId(AntHomeActivity.this)));
      } catch (Exception e) {
        AppLog.logException(TAG, e);
      }
      try {
        PreferenceUtil.clearPreferences(AntHomeActivity.this);
        DatabaseFactory.resetDatabase(AntHomeActivity.this);
        // Generates keys on this thread, once storage has been reset.
        initializeResources();
        SignalServiceMessagePipe socket = MessageRetrievalService.getPipe();
        if(socket != null) {
          socket.disconnect();
        }
        return 1;
      } catch (Exception e) {
        AppLog.logException(TAG, e);
      }
      return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
      ProgressDialogUtil.dismiss();
      if (result == 1) {
        super.onPostExecute(result);
        if (CallController.hasInstance()) {
          CallController.getInstance().release();
        }
        // A shown PiP player is dismissed before clear. A failure in dismiss is caught so clear
        // still runs.
        if (PipPlayerManager.isShowing(PipVideoPlayerView.class.getSimpleName())) {
          try {
            PipPlayerManager.dismiss(PipVideoPlayerView.class.getSimpleName(), true);
          } catch (Exception e) {
            e.printStackTrace();
          }
          PipPlayerManager.clear();
        }
        // The login activity is started before finishAll closes the tracked activities, and
        // application init runs again before this activity finishes.
        stopService(new Intent(AntHomeActivity.this, LoginRuntimeService.class));
        Intent intent=new Intent();
        intent.setClass(AntHomeActivity.this, LoginHomeActivity.class);
        startActivity(intent);
        ApplicationContext.getInstance().getActivityTracker().finishAll();
        ApplicationContext.getInstance().onLowMemory();
        ApplicationContext.getInstance().initializeApplication();
        finish();
      }
    }
  }

  /**
   * Generates a master secret from the passphrase argument, then the asymmetric master secret and
   * the identity keys. It is used only through initializeResources.
   */
  private class KeyGenerationTask extends AsyncTask<String, Void, Void> {

    private MasterSecret masterSecret;

    @Override
    protected void onPreExecute() {}

    @Override
    protected Void doInBackground(String... args) {
      masterSecret = MasterSecretUtil.generateMasterSecret(AntHomeActivity.this, args[0]);
      MasterSecretUtil.generateAsymmetricMasterSecret(AntHomeActivity.this, masterSecret);
      IdentityKeyUtil.generateIdentityKeys(AntHomeActivity.this);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {}
  }

  private void initializeResources() {
    // Calls doInBackground directly instead of executing the task, so key generation runs
    // synchronously on the caller's thread, which is the LogoutTask worker, and the empty pre and
    // post hooks never run.
    new KeyGenerationTask().doInBackground("unencrypted");
  }

  /**
   * Handles only intents with extras, but the pending lock check at the end runs for every call.
   * Share intents are passed to ContactShareUtils through the application handler. Other intents
   * are routed by the "home_action" extra, and a missing extra gives -1, which matches no case.
   */
  private void dispatchIntentAction(Intent intent) {
    if (intent != null && intent.getExtras() != null) {
      fromChangeLanguage = intent.getBooleanExtra("from_change_language", false);
      if(fromChangeLanguage) {
        ThreadDatabase threadDatabase = DatabaseFactory.getThreadDatabase(this);
        List<Long> threadDbIds = threadDatabase.getThreadIds();
        if(threadDbIds.size() > 0) {
          for (Long threadId: threadDbIds) {
            threadDatabase.setNeedsUpdate(threadId, true);
          }
        }
      }
      if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
        ApplicationContext.getInstance().postToHandler(() -> this.handleSendIntent(intent));
      } else {
        switch (intent.getIntExtra("home_action", -1)) {
          case 101:
            // Action 101: if the overlay is already showing, the fragment reloads in place with
            // the new extras. Otherwise openConversation animates it in with reload true.
            if (conversationFragment.isShowing) {
              if (intent.getBooleanExtra("is_create_thread", false)) {
                conversationListFragment.setPendingThreadId(intent.getLongExtra("thread_id", -1));
              }
              conversationFragment.setArgumentsAndLoad(this.getConversationExtras(intent));
            } else {
              openConversation(intent, true);
            }
            break;
          case 102:
            Intent newFriendIntent = new Intent(this, NewFriendListActivity.class);
            startActivity(newFriendIntent);
            // Cancels the notification whose id arrives in "new_friend_notify", defaulting to 0.
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("new_friend_notify", 0));
            break;
          case 103:
            // A null event takes the animated close path in onCloseConversation.
            onCloseConversation(null);
            break;
          case 104:
            closeConversationImmediately();
            break;
          case 105:
            if (conversationFragment.isShowing) {
              // Action 105: for the same thread id, only the list scrolls to "starting_position"
              // and the reload is skipped. A different thread reloads in place, and a hidden
              // overlay is opened.
              if (conversationFragment.getThreadId() == intent.getLongExtra("thread_id", -1)) {
                conversationFragment.scrollToPosition(intent.getIntExtra("starting_position", -1));
                break;
              }
              conversationFragment.setArgumentsAndLoad(this.getConversationExtras(intent));
            } else {

              openConversation(intent, true);
            }
            break;
        }
      }
    }
    if (lockPending) {
      checkIfShowPswLock();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The TouchDispatcher gets first chance at every touch. When it returns true, normal view
    // dispatch is skipped. It is null until initViews runs.
    return (touchDispatcher != null) ? (touchDispatcher.handleTouchEvent(ev) || super.dispatchTouchEvent(ev)) : super.dispatchTouchEvent(ev);
  }

  private void handleSendIntent(Intent intent) {
    ContactShareUtils.handleSendIntent(this, intent);
  }

  @SuppressLint("StaticFieldLeak")
  private void fetchAddFriendRequests() {
    new AsyncTask<Void, Void, List<AddFriendRequestData>>() {
      @Override
      @Nullable
      protected List<AddFriendRequestData> doInBackground(Void... voids) {
        try {
          return AccountManagerFactory.getAccountManager(getBaseContext()).getAddFriendRequest();
        } catch (Exception e) {
          AppLog.warn(TAG, "Error during account registration", e);
          return null;
        }
      }

      @Override
      protected void onPostExecute(@Nullable List<AddFriendRequestData> requests) {
        if (requests != null) {
          for (AddFriendRequestData request : requests) {
            String number = request.getNumber();
            Recipient recipient = Recipient.from(getBaseContext(), Address.fromSerialized(number), false);
            if (!DatabaseFactory.getRecipientDatabase(getBaseContext()).isFriend(recipient.getAddress().getId())
                    && TextUtils.isEmpty(recipient.getFriendRequestMsg())) {
              handleNewAddFriendMessage(number);
            }
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * The red-point set is the deduplication key: a number already in it returns early, so no second
   * badge, job or notification is produced. Otherwise the number is added and saved, the request
   * is stored, a profile job is queued, and the broadcast makes localReceiver set the contacts
   * badge to the set's size.
   */
  private void handleNewAddFriendMessage(String number) {
    LogUtil.info(TAG, "handleNewAddFriendMessage number:" + number);
    final Context context = this;
    Set<String> set = PreferenceUtil.getNewFriendRedPoints(this);
    if (set.contains(number)) {
      return;// 如果中已经有了 则不需要更新小红点
    }

    set.add(number);
    //发送广播 显示小红点
    Intent intent = new Intent("BROARCAST_ACTION_ON_NEW_ADD_FRIEND");
    PreferenceUtil.setNewFriendRedPoints(this, set);
    LogUtil.info(TAG, "handleNewAddFriendMessage getShowNewFriendRedPoint:" + PreferenceUtil.getNewFriendRedPoints(this).size());
    Recipient recipient = Recipient.from(this, Address.fromSerialized(number), true);
    DatabaseFactory.getRecipientDatabase(this).setFriendRequest(recipient);

    try {
      ApplicationContext.getInstance().getJobManager().add(new RetrieveProfileJob(context, recipient));
    } catch (Exception e) {
      e.printStackTrace();
    }
    LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(intent);
    // Notifies with the sender's name followed by a tab and the added-you text.
    MessageNotifier.notifyFriendRequest(this, recipient == null ? "" : recipient.getName() + "\t" + getString(R.string.added_you_as_friend));
  }

  /**
   * Used by goSearch to drop taps that come less than 1000 ms after the previous accepted one.
   */
  private long lastSearchClickTime;
  private ScrollableViewPager viewPager;
  private ImmersiveTitleBar titleBar;
  private TextView titleText;
  private FrameLayout searchContainer;
  private SearchPanel searchPanel;
  private TouchableFrameLayout touchContainer;
  private View touchOverlayView;
  private TouchDispatcher touchDispatcher;
  private HomeTabView callTab;
  private HomeTabView chatTab;
  private HomeTabView contactsTab;
  private HomeTabView meTab;
  private View maskView;
  private View loadingView;
  private View lockChatView;

  private PopupWindow optionsPopup;

  /**
   * Passed to startActivityForResult for ScanActivity. onActivityResult forwards every result to
   * conversationFragment without checking the code.
   */
  private final int scanRequestCode = 100;

  private ConfirmDialog dialog;
  private UpdateDialog updateDialog;

  private final int callTabIndex = 0;
  private final int chatTabIndex = 1;
  private final int contactsTabIndex = 1;

  /**
   * These defaults assume the call tab is present. initTabs recomputes them: with the call tab
   * off, callTabPosition becomes -1 and chat, contacts and me become 0, 1 and 2.
   */
  private int callTabPosition = 0;
  private int chatTabPosition = 1;
  private int contactsTabPosition = 2;
  private int meTabPosition = 3;

  private final String TAG = AntHomeActivity.class.getSimpleName();

  /**
   * Finds the views, creates the four page fragments and builds the tabs. initDone is set before
   * checkToCompleteInit so that call can run initRunnable when the application is already ready.
   */
  private void initViews() {
    titleBar = findViewById(R.id.title_bar);
    titleText = findViewById(R.id.title);
    maskView = findViewById(R.id.home_page_mask_view);
    lockChatView = findViewById(R.id.lockChatView);
    loadingView = findViewById(R.id.loading_layout);

    callRecordFragment = new CallRecordFragment();
    conversationListFragment = new ConversationListFragment();
    contactorsFragment = new ContactorsFragment();
    selfInfosFragment = new SelfInfosFragment();

    titleText.setText(R.string.conversation_list_chats);
    searchContainer = findViewById(R.id.search_container);

    touchContainer = findViewById(R.id.touch_layout_container);
    touchOverlayView = findViewById(R.id.touch_overlay_view);
    // The dispatcher drives the conversation container's open and close animations and receives
    // touches first in dispatchTouchEvent.
    touchDispatcher = new TouchDispatcher(touchContainer, touchOverlayView);
    TouchableConstraintLayout touchHomeLayout = findViewById(R.id.touch_home_layout);
    // On ACTION_DOWN anywhere in the home layout, an open options popup is dismissed. Every method
    // returns false, so the touch keeps flowing to the views underneath.
    touchHomeLayout.setOnTouchLayoutListener(new OnTouchLayoutListener() {
      @Override
      public boolean onTouchIntercept(MotionEvent ev) {
        switch (ev.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (dismissOptionsPopup()) {
            }
            break;
        }
        return false;
      }

      @Override
      public boolean onTouchEvent(MotionEvent ev) {
        return false;
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
      }
    });

    initTabs();
    initDone = true;
    checkToCompleteInit();

    //contactor and friend request red point num
    contactsTab.setBadgeNum(PreferenceUtil.getNewFriendRedPoints(this).size());
    updateHomeTitle();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (conversationFragment != null) {
      conversationFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    PermissionUtil.handleResult(this, requestCode, permissions, grantResults);
  }

  @Override
  public void onBackPressed() {
    // Back handling in priority order: dismiss the options popup, pass back to a visible
    // conversation, let the search panel close itself, and otherwise send the user to the launcher
    // instead of finishing this activity.
    if (dismissOptionsPopup()) {
    } else if (touchContainer.isShown() && conversationFragment != null) {
      conversationFragment.handleBackPressed();
    } else if (searchPanel == null || !searchPanel.handleBackPressed()) {
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      startMain.addCategory(Intent.CATEGORY_HOME);
      startActivity(startMain);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only the night-mode bits of uiMode are examined, and they are just printed. Theme changes
    // come through applyTheme instead.
    int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
      System.out.println("UI_MODE_NIGHT_NO");
    } else if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
      System.out.println("UI_MODE_NIGHT_YES");
    }
  }

  /**
   * Debounce example: taps at 0 ms and 600 ms open search once; a third tap at 1200 ms opens it
   * again. Each accepted tap builds a new SearchPanel at full size in searchContainer. onDismiss
   * hides the container and nulls the panel, which onBackPressed checks.
   */
  public void goSearch(View v) {
    if (System.currentTimeMillis() - lastSearchClickTime < 1000) {
      return;
    }
    lastSearchClickTime = System.currentTimeMillis();
    searchContainer.setVisibility(View.VISIBLE);
    searchPanel = new SearchPanel(this, new SearchBuilder()
            .setSearchAll(true)
            .setListener(new SearchEventListener() {

              // Toasts the message when the check failed. On success, an encrypted cloud disk
              // opens the conversation at the message's timestamp, and an unencrypted one opens
              // cloud disk setup.
              private void handleCloudResult(MessageResult data, boolean result, boolean isEncrypted, String messageTips) {
                if (!result) {
                  ToastUtil.showToast(AntHomeActivity.this, messageTips);
                } else {
                  if (isEncrypted) {
                    OnlineStatusFormatter.openConversation(AntHomeActivity.this.getApplicationContext(), data.threadId, data.recipient.getAddress(), data.receivedTimestampMs);
                  } else {
                    CloudDiskUtil.openSetup(AntHomeActivity.this);
                  }
                }
              }

              @Override
              public void onDismiss() {
                searchContainer.setVisibility(View.GONE);
                searchPanel = null;
              }

              @Override
              public void onContactClick(Recipient recipient) {
                OnlineStatusFormatter.openChat(AntHomeActivity.this, recipient);
              }

              @Override
              public void onMessageClick(MessageResult e) {
                // Cloud-disk messages are checked for encryption before opening. Other messages
                // open their conversation directly at the received timestamp.
                if (e.recipient.isCloudDisk()) {
                  // 校验是否是加密后的
                  CloudDiskUtil.checkEncrypted(AntHomeActivity.this.getApplicationContext(), (result, isEncrypted, messageTips) -> handleCloudResult(e, result, isEncrypted, messageTips));
                } else {
                  OnlineStatusFormatter.openConversation(AntHomeActivity.this.getApplicationContext(), e.threadId, e.recipient.getAddress(), e.receivedTimestampMs);
                }
              }

              @Override
              public void onChatClick(Recipient recipient) {
                if (recipient.isCloudDisk()) {
                  CloudDiskUtil.openCloudDisk(AntHomeActivity.this);
                } else {
                  OnlineStatusFormatter.openChat(AntHomeActivity.this, recipient);
                }
              }
            }));
    searchContainer.addView(searchPanel.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * The popup is built once, 170 dp wide, and reused. If the touch intercept just dismissed it on
   * ACTION_DOWN, popupDismissed is true, so this click only resets the flag instead of reopening,
   * which lets the button toggle the popup. It drops down 140 dp to the left and 8 dp up from the
   * title bar layout.
   */
  public void showOptions(View view) {
    if (optionsPopup == null) {
      View rootView = getDynamicThemeHandler().getInflater().inflate(R.layout.popup_maininterface_top, null);
      optionsPopup = new PopupWindow(rootView, DensityUtil2.dpToPx(170f), ViewGroup.LayoutParams.WRAP_CONTENT);
      optionsPopup.setElevation(10f);
      optionsPopup.getContentView().findViewById(R.id.add_group_chat).setOnClickListener(new PopupClickListener() {
        @Override
        public void onSingleClick(View v) {
          dismissOptionsPopup();
          EncryptedGroupDialog encryptedGroupDialog = new EncryptedGroupDialog(AntHomeActivity.this);
          encryptedGroupDialog.setOnClickEncryptedListener(new EncryptedGroupDialog.EncryptListener() {
            @Override
            public void onClickEncrypted(int selectItem) {
              NewCreateGroupActivity.launch(AntHomeActivity.this, selectItem, new ArrayList<>());
            }
          });
          encryptedGroupDialog.show();
        }
      });
      optionsPopup.getContentView().findViewById(R.id.scan).setOnClickListener(new PopupClickListener() {
        @Override
        public void onSingleClick(View v) {
          startScan();
          dismissOptionsPopup();
        }
      });
      optionsPopup.getContentView().findViewById(R.id.add_friend).setOnClickListener(new PopupClickListener() {
        @Override
        public void onSingleClick(View v) {
          Intent intent = new Intent(AntHomeActivity.this, AddFriendActivity.class);
          startActivity(intent);
          dismissOptionsPopup();
        }
      });
    }

    if (!popupDismissed) {
      optionsPopup.showAsDropDown(findViewById(R.id.me_title_bar_lay), -DensityUtil2.dpToPx(140f), -DensityUtil2.dpToPx(8f));
    } else {
      popupDismissed = false;
    }
  }

  /**
   * Scanning is refused with a toast for a removed admin. Otherwise the camera permission is
   * requested, and ScanActivity starts only when the request completes. A permission error is
   * ignored.
   */
  private void startScan() {
    if (AccountStateManager.getInstance().isRemovedAdmin()) {
      ToastUtil.showToast(this, R.string.be_removed_admin_limit);
    } else {
      PermissionRequest.request(this, getString(R.string.permission_tip_scan_qrcode), Manifest.permission.CAMERA)
              .subscribe(new ResultObserver() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                  Intent intent = new Intent(AntHomeActivity.this, ScanActivity.class);
                  startActivityForResult(intent, scanRequestCode);
                }
              });
    }
  }

  private boolean popupDismissed;

  /**
   * Returns whether a visible popup was actually dismissed, and records the same answer in
   * popupDismissed for showOptions.
   */
  private boolean dismissOptionsPopup() {
    if (optionsPopup != null && optionsPopup.isShowing()) {
      optionsPopup.dismiss();
      popupDismissed = true;
      return true;
    }
    popupDismissed = false;
    return false;
  }

  public boolean isChatListLoaded() {
    return chatListLoaded;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenConversation(OpenConversationEvent event) {
    openConversation(event.conversationInfos, false);
  }

  /**
   * conversationOpening blocks a second open until the open animation's callback clears it.
   * conversationClosing blocks a second close for 200 ms.
   */
  private boolean conversationOpening;
  private boolean conversationClosing;
  /**
   * Set once by the error callback. It suppresses the delayed connection checks and a repeat of
   * that dialog.
   */
  private boolean isPswLockShown = false;
  /**
   * Clears the pending thread id and the opening guard first, so a close always releases an open
   * still in progress. The immediate path closes without animation; the animated path saves the
   * draft and then animates out. resetChatListFlag lifts the close guard after 200 ms.
   */
  @SuppressLint("CheckResult")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCloseConversation(CloseConversationEvent event) {
    conversationListFragment.setPendingThreadId(-1);
    conversationOpening = false;
    if (conversationClosing) {
      return;
    }
    conversationClosing = true;
    if (event != null && event.immediately) {
      closeConversationImmediately();
    } else {
      conversationFragment.closeAndSaveDraft().subscribe(this::onCloseRefresh, result -> {});
    }
    refreshExpiringMessages();
    ApplicationContext.getInstance().postDelayedToHandler(this::resetChatListFlag, 200);
  }

  /**
   * With no thread mode given, this runs on the posting thread. Action 1 adds a touch rectangle, 2
   * updates it, 3 sets the disabled rectangles, and any other value is ignored.
   */
  @Subscribe
  public void onHandleConversationTouchEvent(HandleConversationTouchEvent event) {
    if (touchDispatcher != null) {
      switch (event.action) {
        case 1:
          touchDispatcher.addTouchRect(event.rect);
          break;
        case 2:
          touchDispatcher.updateTouchRect(event.rect);
          break;
        case 3:
          touchDispatcher.setDisabledRects(event.disableRects);
          break;
      }
    }
  }

  /**
   * Runs after the draft is saved: the list resumes, then the overlay animates closed and the
   * conversation fragment refreshes when the animation completes.
   */
  private void onCloseRefresh(Object result) throws Exception {
    conversationListFragment.onFragmentResume();
    touchDispatcher.closeAnimated(this::onMessageRefresh);
  }

  private void resetChatListFlag() {
    conversationClosing = false;
  }

  /**
   * The overlay is hidden at once, and the list and fragment refresh after the draft save
   * completes. Errors from the save are ignored.
   */
  @SuppressLint("CheckResult")
  private void closeConversationImmediately() {
    touchDispatcher.closeImmediately();
    conversationFragment.closeAndSaveDraft().subscribe(this::onConversationListReady, result -> {});
  }

  private void onConversationListReady(Object result) throws Exception {
    conversationListFragment.onFragmentResume();
    refreshConversationFragment();
  }

  private void refreshConversationFragment() {
    conversationFragment.onRefresh();
  }

  private void onMessageRefresh(boolean result) {
    refreshConversationFragment();
  }

  /**
   * The list is paused even when the opening guard then rejects the call. The fragment's existing
   * argument Bundle is cleared and refilled rather than replaced. With reload true the overlay
   * opens immediately; with false, as from OpenConversationEvent, it opens after 300 ms. Both
   * completion callbacks call afterInit and release the guard.
   */
  private void openConversation(Intent intent, boolean reload) {
    conversationListFragment.onFragmentPause();
    Bundle extras = getConversationExtras(intent);
    if (conversationOpening) {
      return;
    }
    conversationClosing = false;
    conversationOpening = true;
    if (intent.getBooleanExtra("is_create_thread", false)) {
      conversationListFragment.setPendingThreadId(intent.getLongExtra("thread_id", -1));
    }
    touchDispatcher.prepareOpen();
    Bundle oldBundle = conversationFragment.getArguments();
    if (oldBundle == null) {
      oldBundle = new Bundle();
    }
    oldBundle.clear();
    oldBundle.putAll(extras);
    conversationFragment.setArguments(oldBundle);
    conversationFragment.loadArguments();
    if (reload) {
      touchDispatcher.openAnimated(this::onConversationSwitched);
    } else {
      ApplicationContext.getInstance().postDelayedToHandler(this::reloadConversationOnResume, 300);
    }
  }

  private void reloadConversationOnResume() {
    touchDispatcher.openAnimated(this::onConversationSwitchedAlt);
  }

  private void onConversationSwitched(boolean result) {
    conversationFragment.afterInit();
    conversationOpening = false;
  }

  private void onConversationSwitchedAlt(boolean result) {
    conversationFragment.afterInit();
    conversationOpening = false;
  }

  /**
   * Adds the intent's data Uri under "forword_uri" and its MIME type under "media_type". Returns
   * null when the intent has no extras.
   */
  private Bundle getConversationExtras(Intent intent) {
    Bundle extras = intent.getExtras();
    Uri intentUri = intent.getData();
    if (extras != null) {
      extras.putParcelable("forword_uri", intentUri);
      extras.putString("media_type", intent.getType());
    }
    return extras;
  }

  /**
   * Call tab: the title is left as it is. Chat tab: acts only while the list is not loaded,
   * showing the chats title and loading config when connected, or the loading view and
   * synchronizing when not. Contacts and me set their titles. The me tab also fetches user config
   * once the next config time has passed and posts the stored invite-code state.
   */
  private void updateHomeTitle() {
    AppLog.error("testhometitle", "sethometitle->" + viewPager.getCurrentItem() + " - " + chatListLoaded + " - " + ApplicationContext.getInstance().getConnectStatus());
    int selectedIndex = viewPager.getCurrentItem();
    if (callTabPosition == selectedIndex) {
    } else if (chatTabPosition == selectedIndex) { //chat
      if (!chatListLoaded) {
        switch (ApplicationContext.getInstance().getConnectStatus()) {
          case CONNECTED:
            hideLoading();
            titleText.setText(R.string.conversation_list_chats);
            requestAppConfig();
            break;
          case CONNECTING:
          case DISCONNECTED:
            showLoading();
            titleText.setText(R.string.synchronizing);
            break;
        }
      }
    } else if (contactsTabPosition == selectedIndex) { //contactor
      hideLoading();
      titleText.setText(R.string.contactor_list_contacts);
    } else if (meTabPosition == selectedIndex) { //self infos
      AppLog.error(TAG, "userConfig-> getUserConfig:" + (System.currentTimeMillis() > PreferenceUtil.getNextConfigTime(this)));
      if (System.currentTimeMillis() > PreferenceUtil.getNextConfigTime(this)) {
        //update config
        fetchUserConfig();
      }
      EventBusUtils.post(new HasInviteCodeEvent(PreferenceUtil.isInviteCodeRegistered(this)));
      hideLoading();
      titleText.setText(R.string.me_title_me);
    }
  }

  /**
   * Loads app config only when the preference says it is not loaded yet.
   */
  private void requestAppConfig() {
    if (!PreferenceUtil.isConfigLoaded(this)) {
      AppConfig.getInstance().load();
    }
  }

  /**
   * The next config time is set to now plus 86,400,000 ms (24 hours) even when the fetch returned
   * null, so a failed fetch is not retried for a day. A non-null config stores the invite-code
   * flag and posts it.
   */
  @SuppressLint("StaticFieldLeak")
  private void fetchUserConfig() {
    new AsyncTask<Void, Void, UserConfig>() {
      @Override
      protected UserConfig doInBackground(Void... params) {
        try {
          return accountManager.getConfig();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(UserConfig userConfig) {
        super.onPostExecute(userConfig);
        //next config  get time
        PreferenceUtil.setNextConfigTime(AntHomeActivity.this, System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        if (userConfig != null) {
          AppLog.error(TAG, "userConfig->" + userConfig.toString());
          PreferenceUtil.setInviteCodeRegistered(AntHomeActivity.this, userConfig.isInviteCodeRegistered());
          if (userConfig.isInviteCodeRegistered()) {
            EventBusUtils.post(new HasInviteCodeEvent(true));
          } else {
            EventBusUtils.post(new HasInviteCodeEvent(false));
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * The last update-check JSON. It is kept so a download error can show the update dialog again
   * from the same data.
   */
  private String checkResult;

  /**
   * The danger-hint receiver opens AppDangerHintActivity and finishes this activity. localReceiver
   * updates the chat badge from the unread count, sets the contacts badge to the red-point set's
   * size, and runs checkUpdate for update results and download errors. Both receivers are
   * unregistered in onDestroy.
   */
  private void registerDangerHintReceiver() {
    dangerHintReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        startActivity(new Intent(AntHomeActivity.this, AppDangerHintActivity.class));
        finish();
      }
    };
    IntentFilter intentFilter = new IntentFilter("antmeassger.com.activity.appValidateDangerHintMessageReceived");
    LocalBroadcastManager.getInstance(this).registerReceiver(dangerHintReceiver, intentFilter);

    IntentFilter actionFilter = new IntentFilter();
    actionFilter.addAction("BROARCAST_ACTION_ON_NEW_ADD_FRIEND");
    actionFilter.addAction("BROADCAST_ACTION_ON_UNREAD_MSG_COUNT_CHANGE");
    actionFilter.addAction("BROARCAST_ACTION_ON_CLEAN_ADD_FRIEND_RED_POINT");
    actionFilter.addAction("BROARCAST_CHECK_APK_UPDATE_RESULT");
    actionFilter.addAction("DownloadType.ERROR");
    localReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
          case "BROADCAST_ACTION_ON_UNREAD_MSG_COUNT_CHANGE":
            chatTab.setBadgeNum(intent.getIntExtra("ACTION_UNREAD_COUNT", 0));
            break;
          case "BROARCAST_ACTION_ON_NEW_ADD_FRIEND":
          case "BROARCAST_ACTION_ON_CLEAN_ADD_FRIEND_RED_POINT":
            contactsTab.setBadgeNum(PreferenceUtil.getNewFriendRedPoints(context).size());
            break;
          case "BROARCAST_CHECK_APK_UPDATE_RESULT":
            checkResult = intent.getStringExtra("ACTION_CHECK_APK_RESULT");
            checkUpdate(checkResult);
            break;
          case "DownloadType.ERROR":
            checkUpdate(checkResult);
            break;
        }
      }
    };
    LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, actionFilter);

    // Forces thread listeners to reload once the receivers are in place.
    DatabaseFactory.getThreadDatabase(getApplicationContext()).notifyAllListeners();
  }

  @SuppressLint("CheckResult")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onHomeAction(HomePageActionEvent event) {
    // Action 13 shows the mask and jumps to the chat tab without animation. Action 12 starts the
    // scan flow. Other actions are ignored.
    switch (event.action) {
      case 13:
        maskView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(chatTabPosition, false);
        break;
      case 12:
        startScan();
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(OnlineStatusChangeEvent event) {
    switch (event.getConnectStatus()) {
      case CONNECTED:
        connectStatus = 0;
        break;
      case CONNECTING:
        connectStatus = 1;
        break;
      case DISCONNECTED:
        connectStatus = 1;
        break;
    }
    updateHomeTitle();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageBundleAction(MessageBundleJobEvent event) {
    AppLog.error("testhometitle", "onMessageBundleAction->" + viewPager.getCurrentItem() + " - " + chatListLoaded + " - "
            + ApplicationContext.getInstance().getConnectStatus() + " - " + event.action);
    // Action 14 sets the list as loaded once; a repeat returns early, before the title refresh.
    // Action 15 marks it unloaded and hides the list. Both then refresh the title so loading or
    // synchronizing can show.
    switch (event.action) {
      case 14:
        if (chatListLoaded) {
          return;
        }
        chatListLoaded = true;
        if (conversationListFragment != null) {
          conversationListFragment.setListVisible(true);
        }
        break;
      case 15:
        LogUtil.info(TAG, "ACTION_ON_RECEIVED chatTabIndex:" + chatTabPosition + "   getCurrentItem:" + viewPager.getCurrentItem());
        chatListLoaded = false;
        LogUtil.info(TAG, "ACTION_ON_RECEIVED 2:" + (conversationListFragment != null));
        if (conversationListFragment != null) {
          LogUtil.info(TAG, "ACTION_ON_RECEIVED 3");
          conversationListFragment.setListVisible(false);
        }
        LogUtil.info(TAG, "ACTION_ON_RECEIVED 4 chatTabIndex:" + chatTabPosition + "   getCurrentItem:" + viewPager.getCurrentItem());
        break;
    }
    updateHomeTitle();
  }

  /**
   * Positions are derived from the call-tab preference. Both adapters report meTabPosition + 1
   * pages: 4 with the call tab, 3 without. getTitleView assigns the tab fields as the views are
   * created. An offscreen limit of meTabPosition, which is the page count minus one, keeps every
   * page's fragment alive.
   */
  private void initTabs() {
    callTabPosition = PreferenceUtil.isCallTabEnabled(this) ? callTabIndex : -1;
    chatTabPosition = callTabPosition + 1;
    contactsTabPosition = chatTabPosition + 1;
    meTabPosition = contactsTabPosition + 1;
    CommonLog.debug("testhometabs", "init tabs->" + PreferenceUtil.isCallTabEnabled(this) + " -call=" + callTabPosition + " -chat=" + chatTabPosition
            + " -contacts=" + contactsTabPosition + " -me=" + meTabPosition);
    viewPager = findViewById(R.id.viewPager);
    viewPager.setScrollMode(3);
    MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);

    CommonNavigator commonNavigator = new CommonNavigator(this);
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {

      @Override
      public int getCount() {
        CommonLog.debug("testhometabs", "tablayout getcount-> -call=" + callTabPosition + " -chat=" + chatTabPosition
                + " -contacts=" + contactsTabPosition + " -me=" + meTabPosition);
        return meTabPosition + 1;
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        // Returning null means no indicator line is drawn under the tabs.
        return null;
      }

      @Override
      public IPagerTitleView getTitleView(Context context, int index) {
        if (callTabPosition == index) {
          callTab = new HomeTabView(context, getString(R.string.conversation_list_call_log),
                  R.drawable.home_call_selector,
                  v -> onCallTabClick(v));
          return callTab;
        }
        if (chatTabPosition == index) {
          chatTab = new HomeTabView(context, getString(R.string.conversation_list_chats),
                  R.drawable.home_chat_selector,
                  v -> onChatTabClick(v));
          return chatTab;
        }
        if (contactsTabPosition == index) {
          contactsTab = new HomeTabView(context, getString(R.string.contactor_list_contacts),
                  R.drawable.home_contacts_selector,
                  v -> onContactsTabClick(v));
          return contactsTab;
        }
        if (meTabPosition == index) {
          meTab = new HomeTabView(context, getString(R.string.me_title_me),
                  R.drawable.home_me_selector,
                  v -> onMeTabClick(v));
          return meTab;
        }
        return null;
      }
    });
    commonNavigator.setAdjustMode(true);
    magicIndicator.setNavigator(commonNavigator);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        updateHomeTitle();

        // The lock icon is hidden on every tab except chat, where it is shown only when a lock
        // password exists.
        if (callTabPosition == position) {
          lockChatView.setVisibility(View.GONE);
        } else if (chatTabPosition == position) {
          if (!TextUtils.isEmpty(ActivityTimeTracker.getLockPassword())) {
            lockChatView.setVisibility(View.VISIBLE);
          }
        } else if (contactsTabPosition == position) {
          lockChatView.setVisibility(View.GONE);
        } else if (meTabPosition == position) {
          lockChatView.setVisibility(View.GONE);
        }

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        CommonLog.debug("testhometabs", "pager getcount-> -call=" + callTabPosition + " -chat=" + chatTabPosition
                + " -contacts=" + contactsTabPosition + " -me=" + meTabPosition);
        return meTabPosition + 1;
      }

      @Override
      public Fragment getItem(int position) {
        if (callTabPosition == position) {
          return callRecordFragment;
        }
        if (chatTabPosition == position) {
          return conversationListFragment;
        }
        if (contactsTabPosition == position) {
          return contactorsFragment;
        }
        if (meTabPosition == position) {
          return selfInfosFragment;
        }
        return null;
      }
    });
    // With 4 pages the limit is 3, so every page stays attached while switching tabs.
    viewPager.setOffscreenPageLimit(meTabPosition);
    ViewPagerHelper.bind(magicIndicator, viewPager);
    viewPager.setCurrentItem(chatTabPosition);
    titleBar.setVisibility(View.VISIBLE);
  }

  /**
   * Set as the first step of initRunnable. checkToCompleteInit tests it so the runnable runs only
   * once.
   */
  private boolean runnableStarted;

  /**
   * All five conditions must hold. The two callers are initViews and the init task's
   * onPostExecute, and whichever call first sees them all true runs initRunnable.
   */
  private void checkToCompleteInit() {
    AppLog.error("testhome", "checkToCompleteInit->" + runnableStarted + " - " + ApplicationContext.getInstance().isReady() + " - " + ApplicationContext.getInstance().isFullyInitialized() + " - " + initDone + " - " + initRunnable);
    if (!runnableStarted && ApplicationContext.getInstance().isReady() && ApplicationContext.getInstance().isFullyInitialized() && initDone && initRunnable != null) {
      initRunnable.run();

    }
  }

  private void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  private void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
  }

  /**
   * Unlocking only clears the flags. Locking opens PswLockActivity and marks the view selected and
   * the tracker locked.
   */
  public void onLockChatClick(View v) {
    if (lockChatView.isSelected()) {
      lockChatView.setSelected(false);
      ActivityTimeTracker.setLocked(false);
    } else {
      PswLockActivity.start(this);
      lockChatView.setSelected(true);
      ActivityTimeTracker.setLocked(true);
    }
  }

  /**
   * Clears lockPending even when no password is set, so later intents skip this check.
   */
  protected void checkIfShowPswLock() {
    AppLog.error("testhome", "checkIfShowPswLock->");
    lockPending = false;
    if (TextUtils.isEmpty(ActivityTimeTracker.getLockPassword())) {
      return;
    }

    PswLockActivity.start(this);
  }

  /**
   * The me tab hides the mask and the contacts and chat tabs show it. The call tab hides the whole
   * title bar, and the others restore it. Every jump skips smooth scrolling.
   */
  private void onMeTabClick(View v) {
    titleBar.setVisibility(View.VISIBLE);
    maskView.setVisibility(View.GONE);
    viewPager.setCurrentItem(meTabPosition, false);
  }

  private void onContactsTabClick(View v) {
    titleBar.setVisibility(View.VISIBLE);
    maskView.setVisibility(View.VISIBLE);
    viewPager.setCurrentItem(contactsTabPosition, false);
  }

  private void onChatTabClick(View v) {
    titleBar.setVisibility(View.VISIBLE);
    maskView.setVisibility(View.VISIBLE);
    viewPager.setCurrentItem(chatTabPosition, false);
  }

  private void onCallTabClick(View v) {
    titleBar.setVisibility(View.GONE);
    viewPager.setCurrentItem(callTabPosition, false);
  }

  /**
   * Runs only while this activity is the tracked current one. A status below 2 is skipped if
   * checked within 60,000 ms or if that version was skipped; for example, status 1 checked 30 s
   * ago returns early. Status 2 or higher always shows a non-cancelable dialog, and status 0 shows
   * none. Parse errors are caught.
   */
  private void checkUpdate(String s) {
    if (ApplicationContext.getInstance().getActivityTracker().getCurrentActivity() != this) {
      return;
    }
    try {
      UpdateInfo info = JsonUtil.fromJson(s, UpdateInfo.class);
      long lastCheckUpdateTime = PreferenceUtil.getLastUpdateCheckTime(getApplicationContext());
      AppLog.error("testupdate", "check->" + lastCheckUpdateTime + " - " + info.getUpdateStatus());
      if (System.currentTimeMillis() - lastCheckUpdateTime < 60000 && info.getUpdateStatus() < 2) {
        return;
      }
      if (info.getUpdateStatus() < 2) {
        String ignoreV = PreferenceUtil.getSkippedVersion(this);
        if (TextUtils.equals(ignoreV, info.getVersion())) {
          return;
        }
      }

      if (info.getUpdateStatus() > 0) {
        UpdateHelper.dialogShowing = true;
        // Only statuses above 0 get here, so the dialog is cancelable exactly when the status is
        // 1.
        boolean cancelable = info.getUpdateStatus() > 1 ? false : true;
        updateDialog = new UpdateDialog(this, info.getMsg(), cancelable);
        updateDialog.setCancelable(cancelable);
        updateDialog.setListener(new UpdateDialog.UpdateDialogListener() {
          @Override
          public void onConfirm() {
            PreferenceUtil.setLastUpdateCheckTime(getApplicationContext(), System.currentTimeMillis());
            downloadUpdate(info.getUrl(), info.getVersion());
          }

          @Override
          public void onCancel() {
            // Cancel records the check time and the skipped version. For status 2 or higher it
            // also finishes the activity.
            PreferenceUtil.setLastUpdateCheckTime(getApplicationContext(), System.currentTimeMillis());
            if (info.getUpdateStatus() > 1) {
              finish();
            }
            PreferenceUtil.setSkippedVersion(AntHomeActivity.this, info.getVersion());
          }
        });
        updateDialog.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void downloadUpdate(String url, String version) {
    new UpdateDownloader(this, url, version).start();
  }

  /**
   * Tears down what onCreate set up: stops the service, unregisters from EventBus, clears the
   * error callback, cancels the init task with interruption, dismisses the update dialog and
   * unregisters both receivers. lifecycleHelper is cleared after super.onDestroy.
   */
  @Override
  protected void onDestroy() {
    AppLog.error("test", "destroy home ...................");
    stopService(new Intent(this, LoginRuntimeService.class));
    EventBusUtils.unregister(this);
    ErrorHandler.setCallback(null);
    if (initTask != null && !initTask.isCancelled()) {
      initTask.cancel(true);
    }
    if (updateDialog != null && updateDialog.isShowing()) {
      updateDialog.dismiss();
    }
    if (localReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }
    if (dangerHintReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(dangerHintReceiver);
    }
    super.onDestroy();
    lifecycleHelper.clear();
  }

  /**
   * Snapshots of the domains taken before GetDomainService runs. onEnterpriseGetDomainEvent
   * compares them with the current values.
   */
  private String previousApiDomain;
  private String previousFileDomain;

  /**
   * Runs only when enterprise server data is stored. GetDomainService answers with a
   * GetDomainEvent.
   */
  private void checkEnterpriseDomain() {
    if (!TextUtils.isEmpty(PreferenceUtil.getServerData(getBaseContext()))) {
      previousApiDomain = ApplicationContext.getInstance().getApiDomainUrl();
      previousFileDomain = ApplicationContext.getInstance().getFileDomainUrl();
      startService(new Intent(getApplicationContext(), GetDomainService.class));
      AppLog.error(TAG, "handleEnterpriseCheck 1 检查企业服务器地址是否变更");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEnterpriseGetDomainEvent(GetDomainEvent event) {
    if (!TextUtils.isEmpty(PreferenceUtil.getServerData(getBaseContext()))) {
      // An empty snapshot, or a changed API or file domain, reinitialises the application so new
      // connections use the new addresses.
      if (TextUtils.isEmpty(previousApiDomain) || !previousApiDomain.equals(ApplicationContext.getInstance().getApiDomainUrl())
              || TextUtils.isEmpty(previousFileDomain) || !previousFileDomain.equals(ApplicationContext.getInstance().getFileDomainUrl())) {
        ApplicationContext.getInstance().initializeApplication();
        AppLog.error(TAG, "onEnterpriseGetDomainEvent 2 检查地址变跟，重新初始化连接");
      }
      // A successful lookup leads to the license check. A failure with no network only toasts. A
      // failure with network shows the license dialog, whose confirm logs out.
      if (event.success) {
        AppLog.error(TAG, "onEnterpriseGetDomainEvent 2 检查地址可用，获取License");
        checkEnterpriseLicense();
      } else if (!NetworkStateUtil.isNetworkAvailable(this)) {
        ToastUtil.showToast(this, R.string.run_in_background_submit);
      } else {
        showLicenseDialog(getResources().getString(R.string.license_cannnot_use));
        AppLog.error(TAG, "onEnterpriseGetDomainEvent 2 检查地址不可用");
      }
    }
  }

  /**
   * With no thread mode given, this runs on the posting thread. Each time the network returns on
   * an enterprise setup, the domain check runs again.
   */
  @Subscribe
  public void onNetworkStateChangeEvent(NetworkStateChangedEvent event) {
    if (event.isNetworkAvailable && !TextUtils.isEmpty(PreferenceUtil.getServerData(getBaseContext()))) {
      checkEnterpriseDomain();
    }
  }

  /**
   * section:企业级版本license检查
   */
  private String appId;

  /**
   * Builds a temporary account manager with an empty first argument and a random 18-character
   * string, then fetches update info. The result is stored on the application even when null. Each
   * later check that fails ends in showLicenseDialog.
   */
  @SuppressLint("StaticFieldLeak")
  private void checkEnterpriseLicense() {
    if (!NetworkStateUtil.isNetworkAvailable(this)) {
      ToastUtil.showToast(this, R.string.run_in_background_submit);
      return;
    }
    new AsyncTask<Void, Void, UpdateInfo>() {
      @Override
      protected UpdateInfo doInBackground(Void... voids) {
        try {
          //随机值
          String number = RandomStringUtil.randomString(18);
          SignalServiceAccountManager accountManager = AccountManagerFactory.createAccountManager(getBaseContext(), "", number);
          try {
            return accountManager.checkUpdateApk("1.4.27");
          } catch (IOException e) {
            e.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(UpdateInfo updateInfo) {
        super.onPostExecute(updateInfo);
        ApplicationContext.getInstance().setUpdateInfo(updateInfo);
        if (updateInfo != null) {
          if (!TextUtils.isEmpty(updateInfo.getWebsiteAddress())) {
            AppLog.debug(TAG, "getWebsiteAddress:" + updateInfo.getWebsiteAddress());
            PreferenceUtil.setWebsiteAddress(AntHomeActivity.this, updateInfo.getWebsiteAddress());
          }

          String json = PreferenceUtil.getServerData(AntHomeActivity.this.getBaseContext());
          if (!TextUtils.isEmpty(json)) {
            ServerData serverData = null;
            try {
              serverData = JsonUtil.fromJson(json, ServerData.class);
            } catch (IOException e) {
              e.printStackTrace();
            }
            if (serverData != null) {
              if (updateInfo.getLicense() != null) {
                appId = updateInfo.getLicense().getAppid();
                // The length of at least 30 is needed because the last key slice reads characters
                // 28 and 29.
                if (!TextUtils.isEmpty(updateInfo.getLicense().getExpired()) && !TextUtils.isEmpty(appId) && appId.length() >= 30) {
                  String encryptedExpired = updateInfo.getLicense().getExpired();
                  // the decryption key is taken from fixed ranges of the app id
                  String key = appId.substring(2, 4) + appId.substring(6, 8) + appId.substring(10, 12) + appId.substring(20, 24) + appId.substring(28, 30);
                  byte[] expired = LicenseCrypto.decrypt(encryptedExpired, key);
                  if (expired != null) {
                    String exp = new String(expired);
                    // The decrypted expiry is in seconds and the server time is in milliseconds,
                    // so expiry "100" compares as 100,000 ms.
                    if (Constant.getServerTime(System.currentTimeMillis()) < Long.parseLong(exp) * 1000) {
                      byte[] featureInfo = LicenseUtil.decryptFeatureList(updateInfo.getLicense().getFeatureList(), updateInfo.getLicense().getFgprt());
                      if (featureInfo != null) {
                        String featureList = new String(featureInfo);
                      } else {
                        showLicenseDialog(getResources().getString(R.string.license_cannnot_use));
                        AppLog.error(TAG, "enterpriseCheck 4 decryptFeatureList failure");
                      }
                    } else {
                      showLicenseDialog(getResources().getString(R.string.expired_teip));
                      AppLog.error(TAG, "enterpriseCheck 4 APPID expired");
                    }
                  } else {
                    showLicenseDialog(getResources().getString(R.string.license_cannnot_use));
                    AppLog.error(TAG, "enterpriseCheck 4 expired decrypt failure");
                  }
                } else {
                  showLicenseDialog(getResources().getString(R.string.not_enterprise_edition_tip));
                }

                // Runs after the checks above, whatever they showed. With no image domain known,
                // GetEnterpriseDomainService is started and its event then calls
                // checkEnterpriseAppId with the stored appId. Otherwise the app id is checked
                // right away.
                if (TextUtils.isEmpty(ApplicationContext.getInstance().getImageDomainUrl())) {
                  startService(new Intent(getApplicationContext(), GetEnterpriseDomainService.class));
                } else {
                  checkEnterpriseAppId(updateInfo.getLicense().getAppid());
                }
              } else {
                showLicenseDialog(getResources().getString(R.string.license_cannnot_use));
                AppLog.error(TAG, "checkUpdate 3 license is null 不可用");
              }
            } else {
              showLicenseDialog(getResources().getString(R.string.license_cannnot_use));
              AppLog.error(TAG, "checkUpdate 3 ServerData is null 不可用");
            }
          } else {
            showLicenseDialog(getResources().getString(R.string.license_cannnot_use));
            AppLog.error(TAG, "checkUpdate 3 ServerPref ServerData is null 不可用");
          }
        } else {
          showLicenseDialog(getResources().getString(R.string.license_cannnot_use));
          AppLog.error(TAG, "checkUpdate 3 UpdateInfo is null 不可用");
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetEnterpriseDomainEvent(GetEnterpriseDomainEvent event) {
    if (event.success) {
      checkEnterpriseAppId(appId);
    }
  }

  /**
   * An empty app id is ignored. Any exception from the checker becomes 1, which shows the
   * server-unreachable toast with that code. Only the four codes in the switch produce UI; any
   * other result is only logged.
   */
  private void checkEnterpriseAppId(String appId) {
    if (TextUtils.isEmpty(appId)) {
      return;
    }
    AppLog.debug(TAG, "enterpriseCheck appid:" + appId);
    new AsyncTask<Void, Void, Integer>() {
      @Override
      @Nullable
      protected Integer doInBackground(Void... voids) {
        try {
          return EnterpriseLicenseChecker.check(getBaseContext(), appId);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        return 1;
      }

      @Override
      protected void onPostExecute(@Nullable Integer result) {
        ProgressDialogUtil.dismiss();
        AppLog.error(TAG, "enterpriseCheck 4 result:" + result);
        switch (result) {
          case 892:
            showLicenseDialog(getResources().getString(R.string.not_enterprise_edition_tip));
            break;
          case 855:
            showLicenseDialog(getResources().getString(2131821819));
            break;
          case 856:
            showLicenseDialog(getResources().getString(R.string.expired_teip));
            break;
          case 1:
            ToastUtil.showToast(getBaseContext(), String.format(getString(R.string.enterprise_app_server_dead), result + ""));
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * At most one license dialog is shown at a time, and it cannot be cancelled. Confirm empties the
   * stored server data, so the enterprise checks that require it stop running, and then starts
   * LogoutTask. Cancel does nothing.
   */
  private void showLicenseDialog(String tips) {
    if (dialog != null && dialog.isShowing()) {
      return;
    }
    dialog = new ConfirmDialog(this, tips, getResources().getString(R.string.sure));
    dialog.setCancelable(false);
    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

      @Override
      public void onConfirm() {
        PreferenceUtil.setServerData(getBaseContext(), "");
        new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

      @Override
      public void onCancel() {

      }
    });
    dialog.show();
  }

}
