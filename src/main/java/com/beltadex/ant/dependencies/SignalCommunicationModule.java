/*
 * Builds the three Signal service clients (account manager, message sender, message receiver) that
 * the listed jobs, services and screens have injected. Each provide method builds a new client
 * from the network configuration for the stored context, a credentials provider that reads from
 * PreferenceUtil, and a new HttpClientFactory. The receiver also gets a ConnectivityEventHandler,
 * which turns websocket state changes into local broadcasts, preference writes and EventBus
 * events. The provide methods are synchronized on the module, so concurrent injections build
 * clients one at a time.
 */
package com.beltadex.ant.dependencies;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.CreateProfileActivity;
import com.beltadex.ant.GroupCreateActivity;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.crypto.storage.SignalProtocolStoreImpl;
import com.beltadex.ant.events.ReminderUpdateEvent;
import com.beltadex.ant.jobs.AcknowledgeMessageBundleJob;
import com.beltadex.ant.jobs.AttachmentDownloadJob;
import com.beltadex.ant.jobs.AttachmentUploadJob;
import com.beltadex.ant.jobs.AvatarDownloadJob;
import com.beltadex.ant.jobs.CleanPreKeysJob;
import com.beltadex.ant.jobs.CreateSignedPreKeyJob;
import com.beltadex.ant.jobs.DelBlackOrWhiteJob;
import com.beltadex.ant.jobs.DelCacheMsgJob;
import com.beltadex.ant.jobs.DelReadMsgJob;
import com.beltadex.ant.jobs.DeleteAttachmentJob;
import com.beltadex.ant.jobs.DeleteCloudDiskMessageJob;
import com.beltadex.ant.jobs.DeleteMessageJob;
import com.beltadex.ant.jobs.GetMessageBundleJob;
import com.beltadex.ant.jobs.GetOnlineStatusJob;
import com.beltadex.ant.jobs.GetSelfIpJob;
import com.beltadex.ant.jobs.GetSettingsJob;
import com.beltadex.ant.jobs.GroupAttachmentUploadJob;
import com.beltadex.ant.jobs.GroupMemberPermissionsSetJob;
import com.beltadex.ant.jobs.HandlePingPongJob;
import com.beltadex.ant.jobs.MultiDeviceBlockedUpdateJob;
import com.beltadex.ant.jobs.MultiDeviceCloudDiskChangeJob;
import com.beltadex.ant.jobs.MultiDeviceConversationsUpdateJob;
import com.beltadex.ant.jobs.MultiDeviceExpirationUpdataJob;
import com.beltadex.ant.jobs.MultiDeviceHistoryMessagesSyncJob;
import com.beltadex.ant.jobs.MultiDeviceMessagesResponsesSyncJob;
import com.beltadex.ant.jobs.MultiDeviceOperationUpdataJob;
import com.beltadex.ant.jobs.MultiDeviceProfileKeyUpdateJob;
import com.beltadex.ant.jobs.MultiDeviceReadReceiptUpdateJob;
import com.beltadex.ant.jobs.MultiDeviceReadUpdateJob;
import com.beltadex.ant.jobs.MultiDeviceTopUpdataJob;
import com.beltadex.ant.jobs.MultiDeviceVerifiedUpdateJob;
import com.beltadex.ant.jobs.PushCommandMessageSendJob;
import com.beltadex.ant.jobs.PushEditMessageSendJob;
import com.beltadex.ant.jobs.PushGroupSendJob;
import com.beltadex.ant.jobs.PushGroupUpdateJob;
import com.beltadex.ant.jobs.PushMediaSendJob;
import com.beltadex.ant.jobs.PushNotificationReceiveJob;
import com.beltadex.ant.jobs.PushOffialMediaSendJob;
import com.beltadex.ant.jobs.PushOffialTextSendJob;
import com.beltadex.ant.jobs.PushTextSendJob;
import com.beltadex.ant.jobs.RefreshAttributesJob;
import com.beltadex.ant.jobs.RefreshPreKeysJob;
import com.beltadex.ant.jobs.RequestGroupInfoJob;
import com.beltadex.ant.jobs.RetrieveGroupInfoJob;
import com.beltadex.ant.jobs.RetrieveProfileAvatarJob;
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.jobs.RevokeMessageJob;
import com.beltadex.ant.jobs.RotateSignedPreKeyJob;
import com.beltadex.ant.jobs.SendCommandJob;
import com.beltadex.ant.jobs.SendReadReceiptJob;
import com.beltadex.ant.jobs.SendTypingJob;
import com.beltadex.ant.jobs.SyncModeJob;
import com.beltadex.ant.jobs.UpdateTypeMessageJob;
import com.beltadex.ant.preferences.AppProtectionPreferenceFragment;
import com.beltadex.ant.push.SignalServiceNetworkAccess;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.SelfInfosFragment;
import com.beltadex.ant.ui.setting.devicelink.DeviceListFragment;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageQrCodeActivity;

import dagger.Module;
import dagger.Provides;

import com.beltadex.ant.log.LogUtil;
import app.core.base.sender.SenderEventListener;
import app.core.base.http.HttpClientFactory;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.api.util.UptimeSleepTimer;
import org.whispersystems.signalservice.api.websocket.ConnectivityListener;

/**
 * Handles creating each of the individual role-based components we use to
 * interact with the Signal Service.
 *
 * 处理与信号服务交互的每个基于角色的组件
 */
@Module (complete = false,injects = {CleanPreKeysJob.class,CreateSignedPreKeyJob.class, PushGroupSendJob.class,
                                     PushEditMessageSendJob.class,
                                     PushTextSendJob.class, PushOffialTextSendJob.class, PushOffialMediaSendJob.class,
                                     PushMediaSendJob.class, AttachmentDownloadJob.class, RefreshPreKeysJob.class,
                                     MessageRetrievalService.class, PushNotificationReceiveJob.class,MultiDeviceReadUpdateJob.class,
                                     MultiDeviceExpirationUpdataJob.class,MultiDeviceBlockedUpdateJob.class,MultiDeviceHistoryMessagesSyncJob.class,
                                     MultiDeviceMessagesResponsesSyncJob.class,MultiDeviceConversationsUpdateJob.class,MultiDeviceOperationUpdataJob.class,
                                     DeviceListFragment.class, SelfInfosFragment.class,RefreshAttributesJob.class,RequestGroupInfoJob.class,PushGroupUpdateJob.class,
                                     AvatarDownloadJob.class,RotateSignedPreKeyJob.class, WebRtcCallService.class,RetrieveProfileJob.class,
                                     MultiDeviceVerifiedUpdateJob.class,CreateProfileActivity.class,RetrieveProfileAvatarJob.class,
                                     MultiDeviceProfileKeyUpdateJob.class,SendReadReceiptJob.class,RetrieveGroupInfoJob.class,
                                     MultiDeviceReadReceiptUpdateJob.class, MultiDeviceTopUpdataJob.class,GroupCreateActivity.class,MultiDeviceCloudDiskChangeJob.class,
                                     GetSettingsJob.class ,GetSelfIpJob.class,HandlePingPongJob.class,GetMessageBundleJob.class,AttachmentUploadJob.class,
                                     SendTypingJob.class,GroupAttachmentUploadJob.class,AcknowledgeMessageBundleJob.class,GetOnlineStatusJob.class,
                                     DeleteMessageJob.class,RevokeMessageJob.class,DelReadMsgJob.class,UpdateTypeMessageJob.class,SyncModeJob.class,SendCommandJob.class, PushCommandMessageSendJob.class,DelCacheMsgJob.class,
                                     DeleteAttachmentJob.class, DelBlackOrWhiteJob.class, DeleteCloudDiskMessageJob.class, GroupMemberPermissionsSetJob.class, AppProtectionPreferenceFragment.class
                                    })
public class SignalCommunicationModule {

  // Log tag used by the ConnectivityEventHandler messages.
  private static final String TAG = SignalCommunicationModule.class.getSimpleName();

  // Credentials source shared by all three clients; each getter reads PreferenceUtil at call time,
  // so a number, password or device id saved later is picked up without rebuilding the clients.
  private static class AccountCredentialsProvider implements CredentialsProvider {
    private final Context context;

    private AccountCredentialsProvider(Context context) {
      // Keeps the application context, so a client that outlives an Activity never holds that
      // Activity.
      this.context = context.getApplicationContext();
    }

    @Override
    public String getUser() {
      // Read on every call, not cached, so the user follows whatever local number is currently
      // stored.
      return PreferenceUtil.getLocalNumber(context);
    }

    @Override
    public void setUser(@Nullable String user) {}

    @Override
    public String getPassword() {
      // Read fresh each time, like getUser; setPassword below does not affect what is returned.
      return PreferenceUtil.getLocalPassword(context);
    }

    @Override
    public void setPassword(@Nullable String password) {
    }

    @Override
    public String getSignalingKey() {
      // Signaling key comes from preferences on each call; setSignalingKey discards its argument.
      return PreferenceUtil.getSignalingKey(context);
    }

    @Override
    public void setSignalingKey(@Nullable String signalingKey) {
    }

    @Override
    public String getVersion() {
      // Fixed string, returned no matter what is passed to setVersion.
      return "1.4.27";
    }

    @Override
    public void setVersion(@Nullable String version) {

    }

    @Override
    public String getDeviceId() {
      // Device id also comes from preferences on each call; setDeviceId does not change it.
      return PreferenceUtil.getDeviceId(context);
    }

    @Override
    public void setDeviceId(@Nullable String deviceId) {

    }
  }

  // Asked for a configuration on every provide call, so each new client uses the configuration
  // current at that moment.
  private final SignalServiceNetworkAccess networkAccess;
  private final  Context                  context;

  // Each of these three fields is overwritten on every provide call and so holds only the most
  // recently built client.
  private SignalServiceAccountManager accountManager;
  private SignalServiceMessageSender   messageSender;
  private SignalServiceMessageReceiver messageReceiver;

  // Both arguments are stored as given; the context is later turned into an application context
  // only inside AccountCredentialsProvider.
  public SignalCommunicationModule(Context context, SignalServiceNetworkAccess networkAccess) {
    this.context       = context;
    this.networkAccess = networkAccess;
  }

  @SuppressWarnings("unused")
  @Provides public synchronized SignalServiceAccountManager provideSignalAccountManager() {
    this.accountManager = new SignalServiceAccountManager(networkAccess.getConfiguration(context),
                                                          new AccountCredentialsProvider(context),
                                                          "OWA",
                                                          new HttpClientFactory());

    return this.accountManager;
  }

  @SuppressWarnings("unused")
  @Provides public synchronized SignalServiceMessageSender provideSignalMessageSender() {
    // The sender also needs SignalProtocolStoreImpl for session state, and a SenderEventListener
    // built from the same context.
    this.messageSender = new SignalServiceMessageSender(this.networkAccess.getConfiguration(context),
                                                        new AccountCredentialsProvider(context),
                                                        new SignalProtocolStoreImpl(context),
                                                        "OWA",
                                                        Optional.fromNullable(MessageRetrievalService.getPipe()),
                                                        Optional.of(new SenderEventListener(context)),
                                                        new HttpClientFactory());

    return this.messageSender;
  }

  @SuppressWarnings("unused")
  @Provides public synchronized SignalServiceMessageReceiver provideSignalMessageReceiver() {
    UptimeSleepTimer sleepTimer;

    if (PreferenceUtil.isAlarmSleepTimerEnabled(this.context)) {
      sleepTimer = new UptimeSleepTimer();
    } else {
      sleepTimer = new UptimeSleepTimer();
    }

    // Each receiver gets its own new ConnectivityEventHandler; the handler is an inner class so it
    // can reach this module's context.
    this.messageReceiver = new SignalServiceMessageReceiver(this.networkAccess.getConfiguration(context),
                                                            new AccountCredentialsProvider(context),
                                                            "OWA",
                                                            new ConnectivityEventHandler(),
                                                            sleepTimer,
                                                            new HttpClientFactory());

    return this.messageReceiver;
  }

  // 连接socket状态监控
  private class ConnectivityEventHandler implements ConnectivityListener {


    @Override
    public void onConnected() {
      // Connection events are logged with the module's TAG so they share the same log source.
      LogUtil.info(TAG, "onConnected()");
      // The timestamp is stored before the broadcast is sent, so any receiver that reads the last
      // connected time sees this connection.
      PreferenceUtil.setLastConnectedTime(context, System.currentTimeMillis());
      // LocalBroadcastManager delivers only inside this app's process; receivers match on the
      // exact action string.
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_EXTRA_SOCEKT_CONNECT"));
    }

    @Override
    public void onConnecting() {
      LogUtil.info(TAG, "onConnecting()");
      // Sent for each connecting attempt, so listeners can tell a pending connection apart from a
      // dropped one.
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_EXTRA_SOCEKT_CONNECTING"));
    }

    @Override
    public void onDisconnected() {
      // The broadcast is queued before the warning is logged.
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_EXTRA_SOCEKT_DISCONNECT"));
      LogUtil.warn(TAG, "onDisconnected()");
    }

    @Override
    public void onAuthenticationFailure() {
      // The log text names the relogin broadcast even when the current screen means that broadcast
      // is not sent.
      LogUtil.warn(TAG, "onAuthenticationFailure() BROARCAST_ACTION_SHOULD_RELOGIN");
      // The relogin path runs only when the current activity is an AntHomeActivity or
      // PassphraseRequiredActionBarActivity, or a subclass of either; a null current activity
      // fails both instanceof checks, so nothing is done.
      if(ApplicationContext.getInstance().getActivityTracker().getCurrentActivity() instanceof AntHomeActivity
              || ApplicationContext.getInstance().getActivityTracker().getCurrentActivity() instanceof PassphraseRequiredActionBarActivity){
        // Both flags are written before the EventBus event and the broadcast, so any reminder or
        // relogin screen that reacts sees logged-in false and relogin-required true.
        PreferenceUtil.setLoggedIn(context, false);
        PreferenceUtil.setReloginRequired(context, true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ReminderUpdateEvent());
        Intent mIntent = new Intent("BROARCAST_ACTION_SHOULD_RELOGIN");
        // Sent through the application instance rather than the module's context; the intent
        // carries no relogin_type extra, unlike the one from onResetPassword.
        LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(mIntent);
      } else if (ApplicationContext.getInstance().getActivityTracker().getCurrentActivity() instanceof MigrateMessageQrCodeActivity) {
        Intent mIntent = new Intent("NOTICE_OTHER_DEIVICE_MIGRATE");
        LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(mIntent);
      }
    }

    @Override
    public void onResetPassword() {
      // Same screen check as onAuthenticationFailure but with no migration branch, so a password
      // reset seen on any other screen is ignored.
      if(ApplicationContext.getInstance().getActivityTracker().getCurrentActivity() instanceof AntHomeActivity
              || ApplicationContext.getInstance().getActivityTracker().getCurrentActivity() instanceof PassphraseRequiredActionBarActivity){
        // Clears logged-in and sets relogin-required before notifying, the same order as for
        // authentication failure.
        PreferenceUtil.setLoggedIn(context, false);
        PreferenceUtil.setReloginRequired(context, true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ReminderUpdateEvent());

        Intent mIntent = new Intent("BROARCAST_ACTION_SHOULD_RELOGIN");
        // The relogin_type extra of 3 lets a receiver of the shared relogin action tell this case
        // apart from an authentication failure, whose intent has no such extra.
        mIntent.putExtra("relogin_type", 3);
        LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(mIntent);
      }
    }

    @Override
    public void onUserBanned() {
      LogUtil.warn(TAG, "onUserBanned()");
      // Banned-user events change no stored state; listeners of this action decide what to do.
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_EXTRA_SOCEKT_USER_BANNED"));
    }

    @Override
    public void onUserDestroyed() {
      LogUtil.warn(TAG, "onUserDestroyed()");
      // Like onUserBanned, this only logs and broadcasts; no preference or login flag is touched.
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_EXTRA_SOCEKT_USER_DESTROYED"));

    }
  }
}
