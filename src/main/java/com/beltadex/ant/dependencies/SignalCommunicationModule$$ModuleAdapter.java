/*
 * Registers SignalCommunicationModule with Dagger's runtime graph. The constructor hands
 * ModuleAdapter the module class, the members-injection keys in INJECTS and empty static-injection
 * and include lists. getBindings then adds one binding per provided type, keyed by the type's
 * fully qualified name. Each nested binding keeps the module instance and, on get(), calls the
 * matching provide method, so the module alone decides how each object is built.
 */
package com.beltadex.ant.dependencies;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.SignalServiceMessageSender;

public final class SignalCommunicationModule$$ModuleAdapter extends ModuleAdapter<SignalCommunicationModule> {
  /**
   * Each entry is the prefix "members/" followed by a class name, Dagger's key for injecting that
   * class's fields; the list matches the injects list on the module's annotation.
   */
  private static final String[] INJECTS = { "members/com.beltadex.ant.jobs.CleanPreKeysJob", "members/com.beltadex.ant.jobs.CreateSignedPreKeyJob", "members/com.beltadex.ant.jobs.PushGroupSendJob", "members/com.beltadex.ant.jobs.PushEditMessageSendJob", "members/com.beltadex.ant.jobs.PushTextSendJob", "members/com.beltadex.ant.jobs.PushOffialTextSendJob", "members/com.beltadex.ant.jobs.PushOffialMediaSendJob", "members/com.beltadex.ant.jobs.PushMediaSendJob", "members/com.beltadex.ant.jobs.AttachmentDownloadJob", "members/com.beltadex.ant.jobs.RefreshPreKeysJob", "members/com.beltadex.ant.service.MessageRetrievalService", "members/com.beltadex.ant.jobs.PushNotificationReceiveJob", "members/com.beltadex.ant.jobs.MultiDeviceReadUpdateJob", "members/com.beltadex.ant.jobs.MultiDeviceExpirationUpdataJob", "members/com.beltadex.ant.jobs.MultiDeviceBlockedUpdateJob", "members/com.beltadex.ant.jobs.MultiDeviceHistoryMessagesSyncJob", "members/com.beltadex.ant.jobs.MultiDeviceMessagesResponsesSyncJob", "members/com.beltadex.ant.jobs.MultiDeviceConversationsUpdateJob", "members/com.beltadex.ant.jobs.MultiDeviceOperationUpdataJob", "members/com.beltadex.ant.ui.setting.devicelink.DeviceListFragment", "members/com.beltadex.ant.ui.home.SelfInfosFragment", "members/com.beltadex.ant.jobs.RefreshAttributesJob", "members/com.beltadex.ant.jobs.RequestGroupInfoJob", "members/com.beltadex.ant.jobs.PushGroupUpdateJob", "members/com.beltadex.ant.jobs.AvatarDownloadJob", "members/com.beltadex.ant.jobs.RotateSignedPreKeyJob", "members/com.beltadex.ant.service.WebRtcCallService", "members/com.beltadex.ant.jobs.RetrieveProfileJob", "members/com.beltadex.ant.jobs.MultiDeviceVerifiedUpdateJob", "members/com.beltadex.ant.CreateProfileActivity", "members/com.beltadex.ant.jobs.RetrieveProfileAvatarJob", "members/com.beltadex.ant.jobs.MultiDeviceProfileKeyUpdateJob", "members/com.beltadex.ant.jobs.SendReadReceiptJob", "members/com.beltadex.ant.jobs.RetrieveGroupInfoJob", "members/com.beltadex.ant.jobs.MultiDeviceReadReceiptUpdateJob", "members/com.beltadex.ant.jobs.MultiDeviceTopUpdataJob", "members/com.beltadex.ant.GroupCreateActivity", "members/com.beltadex.ant.jobs.MultiDeviceCloudDiskChangeJob", "members/com.beltadex.ant.jobs.GetSettingsJob", "members/com.beltadex.ant.jobs.GetSelfIpJob", "members/com.beltadex.ant.jobs.HandlePingPongJob", "members/com.beltadex.ant.jobs.GetMessageBundleJob", "members/com.beltadex.ant.jobs.AttachmentUploadJob", "members/com.beltadex.ant.jobs.SendTypingJob", "members/com.beltadex.ant.jobs.GroupAttachmentUploadJob", "members/com.beltadex.ant.jobs.AcknowledgeMessageBundleJob", "members/com.beltadex.ant.jobs.GetOnlineStatusJob", "members/com.beltadex.ant.jobs.DeleteMessageJob", "members/com.beltadex.ant.jobs.RevokeMessageJob", "members/com.beltadex.ant.jobs.DelReadMsgJob", "members/com.beltadex.ant.jobs.UpdateTypeMessageJob", "members/com.beltadex.ant.jobs.SyncModeJob", "members/com.beltadex.ant.jobs.SendCommandJob", "members/com.beltadex.ant.jobs.PushCommandMessageSendJob", "members/com.beltadex.ant.jobs.DelCacheMsgJob", "members/com.beltadex.ant.jobs.DeleteAttachmentJob", "members/com.beltadex.ant.jobs.DelBlackOrWhiteJob", "members/com.beltadex.ant.jobs.DeleteCloudDiskMessageJob", "members/com.beltadex.ant.jobs.GroupMemberPermissionsSetJob", "members/com.beltadex.ant.preferences.AppProtectionPreferenceFragment" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public SignalCommunicationModule$$ModuleAdapter() {
    // The three false flags are, in order, overrides, complete and library; complete is false as
    // on the module annotation, so the graph does not require this module to satisfy its
    // dependencies by itself.
    super(SignalCommunicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override
  public void getBindings(BindingsGroup map, SignalCommunicationModule module) {
    // Keys are bare type names with no qualifier, so any request for one of these three types
    // resolves to this module; another module adding the same key without overrides would
    // conflict.
    map.contributeProvidesBinding("org.whispersystems.signalservice.api.SignalServiceAccountManager", new ProvideSignalAccountManagerProvidesAdapter(module));
    map.contributeProvidesBinding("org.whispersystems.signalservice.api.SignalServiceMessageSender", new ProvideSignalMessageSenderProvidesAdapter(module));
    map.contributeProvidesBinding("org.whispersystems.signalservice.api.SignalServiceMessageReceiver", new ProvideSignalMessageReceiverProvidesAdapter(module));
  }

  /**
   * method for com.beltadex.ant.dependencies.SignalCommunicationModule.provideSignalAccountManager()
   */
  public static final class ProvideSignalAccountManagerProvidesAdapter extends ProvidesBinding<SignalServiceAccountManager> implements Provider<SignalServiceAccountManager> {
    /**
     * Module instance handed in by getBindings; every get() goes through it, so the module's
     * synchronized provide method is the one that runs.
     */
    private final SignalCommunicationModule module;

    public ProvideSignalAccountManagerProvidesAdapter(SignalCommunicationModule module) {
      // NOT_SINGLETON means Dagger keeps no cached result, so each get() reaches the module, which
      // builds a new account manager every time; the last two arguments identify the providing
      // class and method.
      super("org.whispersystems.signalservice.api.SignalServiceAccountManager", NOT_SINGLETON, "com.beltadex.ant.dependencies.SignalCommunicationModule", "provideSignalAccountManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SignalServiceAccountManager get() {
      // Delegates straight to the module; any exception thrown while building the manager reaches
      // the caller of get() unchanged.
      return module.provideSignalAccountManager();
    }
  }

  /**
   * method for com.beltadex.ant.dependencies.SignalCommunicationModule.provideSignalMessageSender()
   */
  public static final class ProvideSignalMessageSenderProvidesAdapter extends ProvidesBinding<SignalServiceMessageSender> implements Provider<SignalServiceMessageSender> {
    private final SignalCommunicationModule module;

    public ProvideSignalMessageSenderProvidesAdapter(SignalCommunicationModule module) {
      // Same shape as the account manager binding: uncached, so each injection of a sender
      // triggers a fresh construction in the module.
      super("org.whispersystems.signalservice.api.SignalServiceMessageSender", NOT_SINGLETON, "com.beltadex.ant.dependencies.SignalCommunicationModule", "provideSignalMessageSender");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SignalServiceMessageSender get() {
      // Each call returns a new sender that captures whatever pipe MessageRetrievalService holds
      // at that moment.
      return module.provideSignalMessageSender();
    }
  }

  /**
   * method for com.beltadex.ant.dependencies.SignalCommunicationModule.provideSignalMessageReceiver()
   */
  public static final class ProvideSignalMessageReceiverProvidesAdapter extends ProvidesBinding<SignalServiceMessageReceiver> implements Provider<SignalServiceMessageReceiver> {
    private final SignalCommunicationModule module;

    public ProvideSignalMessageReceiverProvidesAdapter(SignalCommunicationModule module) {
      // Uncached as well; every injected receiver is a separate instance with its own connectivity
      // handler.
      super("org.whispersystems.signalservice.api.SignalServiceMessageReceiver", NOT_SINGLETON, "com.beltadex.ant.dependencies.SignalCommunicationModule", "provideSignalMessageReceiver");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SignalServiceMessageReceiver get() {
      // Delegates to the module, which overwrites its stored receiver field with the instance
      // returned here.
      return module.provideSignalMessageReceiver();
    }
  }
}
