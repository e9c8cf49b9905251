/*
 * Shows and edits the settings of one group conversation: name, avatar, member grid, the user's
 * own nickname in the group, mute and no-disturb state, the disappearing-message timer, and
 * leaving the group. The group address, thread id and safety-number flag come from the launching
 * Intent. onCreate wires the views, binds recipient data through bindGroupDetail and subscribes to
 * the member stream of a GroupMemberViewHelper, whose results are enriched with server invite
 * numbers and pushed into the member layout. Role flags computed in bindGroupDetail decide which
 * rows are visible and clickable, and they are checked again on resume and before privileged
 * actions. Server changes run on AsyncTasks or Rx chains and then update the local databases and
 * labels, while EventBus events, local broadcasts and recipient listeners refresh or close the
 * page when the group changes elsewhere.
 */
package com.beltadex.ant.ui.group;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.UriAttachment;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.events.ClosePageEvent;
import com.beltadex.ant.events.GroupDetailChangeEvent;
import com.beltadex.ant.events.PartProgressEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.search.SearchChatHistoryActivity;
import com.beltadex.ant.ui.ShowAvatarActivity;
import com.beltadex.ant.ui.chatfile.ChatAttachsOverviewActivity;
import com.beltadex.ant.ui.friends.PersonalChatSettingsActivity;
import com.beltadex.ant.ui.friends.ReportActivity;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.view.GroupDetailMemberLayout;
import com.beltadex.ant.util.BitmapDecodingException;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import app.base.core.ConversationActions;
import com.beltadex.ant.database.DatabaseFactory;
import app.common.core.database.GroupDatabase;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.common.core.groups.GroupCardUtil;
import app.common.core.image.ImageCompressOptions;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import shared.app.core.media.ContentStreams;
import lib.app.main.permission.PermissionUtil;
import app.common.core.providers.BlobProvider;
import com.beltadex.ant.push.AccountManagerFactory;
import app.base.core.ui.dialog.AsyncTaskChain;
import app.common.core.ui.popup.AvatarMenuPopup;
import app.base.core.ui.dialog.ExpireTimerDialog;
import app.common.core.ui.popup.RoleChangeDialog;
import app.common.core.ui.task.GroupInfoTask;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import shared.app.core.util.AddressValidator;
import lib.im.base.AppLogger;
import app.main.core.util.BitmapUtil;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.DensityUtil2;
import lib.im.app.util.ExpireTimeFormatter;
import app.common.core.util.FileUriUtil;
import app.common.core.util.GroupPermissionUtil;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.internal.push.GroupMember;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.util.Base64;

/**
 * The activity itself is the click listener for the views, the avatar popup listener and the
 * listener of the group Recipient, so this one instance is registered in all three places.
 */
public class GroupDetailActivity extends PassphraseRequiredActionBarActivity implements
        View.OnClickListener, AvatarMenuPopup.GroupDetailListener, RecipientModifiedListener {

  public static final String            TAG = GroupDetailActivity.class.getSimpleName();

  public AvatarImageView avatarView;
  public TextView                nameText;
  public TextView                expireText;
  public TextView                muteTimeText;
  public TextView            exitText;
  public View                    manageView;
  public View transferView;
  public View                    inviteView;
  public View                    expireView;
  public View                  nameRow;
  public GroupDetailMemberLayout memberLayout;
  public TextView                memberCountText;
  public TextView                muteStateText;
  public TextView                nicknameText;
  public ViewGroup              nicknameRow;
  public Context                          context;
  public Recipient  groupRecipient; // 此群组的Recipient
  public GroupMemberViewHelper            memberHelper;
  public String                     groupName;
  /**
   * Compressed avatar bytes from the last picked or captured image. They are kept until an upload
   * succeeds, drawn straight into avatarView, and then reset to null. A delete result from the
   * capture screen also clears them.
   */
  public byte[] avatarBytes;
  public SignalServiceAccountManager   accountManager;
  /**
   * Temporary file the camera writes to. It is created only when camera permission is already
   * held, and the capture result is ignored while it is null.
   */
  public File                               captureFile;
  /**
   * Thread of this conversation, or -1 when the launching Intent carries none. exitGroup deletes
   * the local group and thread rows only when it is not -1.
   */
  public long                             threadId;
  /**
   * Subscription cancelled by disposeRecipientSubscription before a rebind and again in onDestroy.
   */
  public Disposable recipientDisposable;
  /**
   * Set at the end of onCreate so that the onResume which follows right away does not reload
   * members a second time. onResume clears it after each check.
   */
  public boolean     skipRefresh = false;
  /**
   * Most recent role-change observer, kept so that onDestroy can dispose it if the request is
   * still running.
   */
  public DisposableSubscriber<?> pendingDisposable;
  /**
   * Result of isCurrentUserManager for this group. It gates the expiry row, the transfer row and
   * avatar updates, and is compared again in onResume.
   */
  public boolean               ownerFlag;
  /**
   * Result of isCurrentUserCreator for this group. It gates the management row and is passed to
   * the role dialog as the creator flag.
   */
  public boolean              adminFlag;
  public DisposableSubscriber<List<Recipient>>           memberDisposable;
  /**
   * Latest member list from the helper's stream. It starts empty, so the first emission counts as
   * a size change unless it is empty too.
   */
  public List<Recipient>           members = Collections.emptyList();
  public Map<Address, GroupMemberItem>   memberItems = new HashMap<>();
  public Address         recipientAddress;
  public boolean                   safetyNumberAllowed;
  public BroadcastReceiver   groupEventReceiver;
  public AvatarMenuPopup avatarMenu;
  public View                            memberSection;

  public BroadcastReceiver exitReceiver;
  /**
   * Local account number, filled by bindGroupDetail. Every isGroupAdmin check reads it, so those
   * checks depend on bindGroupDetail having run first.
   */
  public String                                selfNumber;

  /**
   * Sender that uploadAvatar uses to upload the avatar attachment. It is fetched again on every
   * bindGroupDetail.
   */
  public SignalServiceMessageSender messageSender;

  /**
   * Reads the group address, safety-number flag and thread id before initViews, because initViews
   * already passes the address to the member layout. Views must exist before bindGroupDetail
   * writes into them, and the avatar popup used by initViews was built earlier in onPreCreate.
   */
  @SuppressLint("CheckResult")
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.chat_detail_fragment);

    context = this;

    accountManager = AccountManagerFactory.get(this);
    recipientAddress = getIntent().getParcelableExtra("recipient_address");
    safetyNumberAllowed = getIntent().getBooleanExtra("can_have_safety_number", false);
    threadId = getIntent().getLongExtra("thread_id", -1);

    initViews();

    bindGroupDetail();
    registerGroupReceiver();

    // Clears the helper's static member state before a new helper starts loading this group's
    // members.
    GroupMemberViewHelper.clearAllMembers();
    memberHelper = new GroupMemberViewHelper();
    memberHelper.loadGroupMembers(this, recipientAddress)
            .subscribe(memberDisposable = new ResultObserver<List<Recipient>>() {
              // Each emission updates the count label, reveals the member section once the user
              // has joined, and reloads member details. sizeChanged tells loadMembers whether the
              // count differs from the previous list: 12 after 12 gives false, and 13 after 12
              // gives true.
              @Override
              public void onNext(List<Recipient> list) {
                memberCountText.setText(
                        getResources().getString(R.string.GroupDetailActivity_D_People, list.size()));
                if (!memberSection.isShown() && memberHelper.groupRecord.isJoined()) {
                  memberSection.setVisibility(View.VISIBLE);
                }
                boolean sizeChanged;
                if (members.size() == list.size()) {
                  sizeChanged = false;
                } else {
                  sizeChanged = true;
                }
                members = list;
                loadMembers(sizeChanged);
              }
            });

    // Registering the helper as a lifecycle observer lets it receive this activity's lifecycle
    // callbacks.
    getLifecycle().addObserver(memberHelper);

    skipRefresh = true;

    // Enables the @Subscribe handlers below. It is balanced by the unregister call in onDestroy.
    EventBusUtils.register(this);
  }

  @Override
  public void onPreCreate() {
    super.onPreCreate();

    avatarMenu = new AvatarMenuPopup(this);
  }

  /**
   * Reloads members when the user returns from another screen. If either role flag no longer
   * matches the helper's current answer, for instance isCurrentUserManager now returns true while
   * ownerFlag is still false, the whole page is rebound.
   */
  @Override
  public void onResume() {
    super.onResume();

    if (!skipRefresh) {
      memberHelper.loadMembersAsync(this, false);
    }
    skipRefresh = false;

    if (ownerFlag != GroupMemberViewHelper.isCurrentUserManager(recipientAddress.getId())
            || adminFlag != GroupMemberViewHelper.isCurrentUserCreator(recipientAddress.getId())) {
      bindGroupDetail();
    }
  }

  /**
   * Releases what onCreate and bindGroupDetail registered: the recipient listener, pending
   * role-change and member subscriptions, the helper's static member state, the EventBus
   * registration and the local broadcast receiver. super is called last.
   */
  @Override
  public void onDestroy() {
    members.clear();
    memberItems.clear();

    if (groupRecipient != null) {
      groupRecipient.removeListener(this);
    }

    if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
      pendingDisposable.dispose();
    }

    if (memberDisposable != null && !memberDisposable.isDisposed()) {
      memberDisposable.dispose();
    }

    for (GroupMemberItem item : memberItems.values()) {
      item.clearOnlineStatusListener();
    }

    GroupMemberViewHelper.clearAllMembers();

    EventBusUtils.unregister(this);

    LocalBroadcastManager.getInstance(this).unregisterReceiver(groupEventReceiver);

    disposeRecipientSubscription();
    super.onDestroy();
  }

  /**
   * Only RESULT_OK results are handled, so the member helper never sees cancelled results for its
   * own request codes. Request 1 comes from captureAvatar, 10 from the group name editor and 11
   * from the nickname editor; any other code goes to the helper.
   */
  @Override
  @SuppressLint({"StaticFieldLeak", "MissingSuperCall"})
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode != RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case 1:

        // The user may proceed when isGroupAdmin or isCurrentUserManager holds. rejectIfNotAdmin
        // is consulted only after the first check fails, and it shows the toast and rebinds by
        // itself.
        if (!GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber)) {
          if (rejectIfNotAdmin()) {
            return;
          }
        }
        // A delete flag in the result discards the pending avatar bytes without any server call.
        boolean isDelete = intent != null && intent.getBooleanExtra("delete", false);
        if (isDelete) {
          avatarBytes = null;
          return;
        }
        if (captureFile == null) {
          return;
        }
        // Compresses the captured file and feeds the resulting Uri into the same decode-and-upload
        // path that picked images use.
        ImageCompressor.compressFile(this, captureFile.getAbsolutePath())
                .subscribe(new ResultObserver<Uri>() {
                  @Override
                  public void onNext(Uri uri) {
                    super.onNext(uri);
                    setAvatarFromUriAsync(uri);
                  }
                });
        break;

      case 10:
        // The avatar is redrawn on every successful result from the name editor, before the name
        // is checked.
        updateAvatarView();
        if (intent != null) {
          if (!GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber)) {
            if (rejectIfNotAdmin()) {
              return;
            }
          }
          groupName = intent.getStringExtra("group_name");
          if (!TextUtils.equals(groupName, nameText.getText().toString())) {
            nameText.setText(groupName);
          }
        }
        break;
      case 11:
        if (intent != null) {
          // An empty nickname falls back to the local profile name, the same rule bindGroupDetail
          // applies.
          String nickName = intent.getStringExtra("group_nick_name");
          nicknameText.setText(TextUtils.isEmpty(nickName) ? PreferenceUtil.getProfileName(this) : nickName);
        }
        break;
      default:
        memberHelper.onActivityResult(this, requestCode, resultCode, intent);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    // Rapid repeated taps are dropped before any branch runs, which keeps editors and dialogs from
    // opening twice.
    if (DensityUtil2.isFastDoubleClick()) return;
    int id = v.getId();
    if (id == R.id.back) {
      onBackPressed();
    } else if (id == R.id.on_messages) {
      // 跳转至聊天记录
      SearchChatHistoryActivity.start(context, threadId, groupRecipient.getAddress().serialize());
    } else if (id == R.id.chat_attach_info_layout) {
      // 跳转至群文件
      ChatAttachsOverviewActivity.launch(this, recipientAddress);
    } else if (id == R.id.personal_chat_search_info_layout) {
      Intent i = new Intent(this, PersonalChatSettingsActivity.class);
      i.putExtra("recipient_address", recipientAddress);
      i.putExtra("can_have_safety_number", safetyNumberAllowed);
      startActivity(i);
    } else if (id == R.id.exit_group) {
      exitGroupDialog();
    } else if (id == R.id.group_member_section) {
      // 群名称
      if (!GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber)) {
        if (rejectIfNotAdmin()) {
          return;
        }
      }
      Intent intent = new Intent(this, EditGroupNameActivity.class);
      intent.putExtra("group_name", nameText.getText().toString().trim());
      intent.putExtra("group_id", recipientAddress.serialize());
      startActivityForResult(intent, 10);
    } else if (id == R.id.group_manager_section) {
      // Management and transfer are checked only through rejectIfNotAdmin, so they need
      // isCurrentUserManager; isGroupAdmin alone is not enough here.
      if (rejectIfNotAdmin()) {
        return;
      }

      // finish is passed as the callback, so this page closes whenever the management flow invokes
      // it.
      ConversationActions.openGroupManagement(this, groupRecipient, threadId, this::finish);
    } else if (id == R.id.group_transfer_section) {
      if (rejectIfNotAdmin()) {
        return;
      }

      Intent intentName = new Intent(this, GroupPermissionsActivity.class);
      intentName.putExtra("EXTRA_GROUP_ID", recipientAddress.getId());
      startActivity(intentName);
    } else if (id == R.id.expire_section) {
      showExpireDialog();
    } else if (id == R.id.personl_chat_report_layout) {
      ReportActivity.start(context, recipientAddress.serialize());
    } else if (id == R.id.personl_chat_no_disturb_layout) {
      // The mute row toggles state: a group that is already muted is unmuted, otherwise
      // muteGroupWithLoading runs.
      if (groupRecipient.isMuted()) {
        onUnmuteClick();
      } else {
        muteGroupWithLoading();
      }
    } else if (id == R.id.personl_chat_top_layout) {
      // The top row flips the no-disturb flag through toggleNoDisturb and leaves the mute-until
      // time as it is.
      toggleNoDisturb();
    } else if (id == R.id.chat_detail_my_nickname_layout) {
      Intent intent = new Intent(this, EditGroupNickNameActivity.class);
      intent.putExtra("group_nick_name", nicknameText.getText().toString().trim());
      intent.putExtra("group_id", recipientAddress.serialize());
      startActivityForResult(intent, 11);
    } else if (id == R.id.group_member_avatar) {
      if (!GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber)) {
        if (rejectIfNotAdmin()) {
          return;
        }
      }
      // Camera and storage permission are requested before showGroupAvatar, which may lead on to
      // capturing a photo.
      PermissionUtil.with(this)
              .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
              .rationale()
              .rationaleMessage(getString(R.string.request_camera_store_permission_for_avatar), 0)
              .onGranted(this::showGroupAvatar)
              .start();
    }
  }

  public final void onUnmuteClick() {
    unmuteGroup();
  }

  // Closes this page when a close event with this page's key is posted
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCloseEvent(ClosePageEvent event) {
    if (event.key == 51421) {
      finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventMessage event) {
    switch (event.getCode()) {
      case 1086:
        String groupId = (String) event.getData();
        if (recipientAddress.serialize().equals(groupId)) {
          String nickName =
                  DatabaseFactory.getGroupMemberDatabase(this).getMemberNickname(PreferenceUtil.getLocalNumber(this), recipientAddress.serialize());
          nicknameText.setText(TextUtils.isEmpty(nickName) ? PreferenceUtil.getProfileName(this)
                  : nickName);
        }
        break;
      case 10801:
        updateAvatarView();
        break;
      case 1087:
        String id = (String) event.getData();
        if (!TextUtils.isEmpty(id) && TextUtils.equals(groupRecipient.getAddress().serialize(), id)) {
          if (memberHelper != null) {
            disposeRecipientSubscription();
            bindGroupDetail();
            memberHelper.loadMembersAsync(this, true);
          }
        }
        break;
      default:
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDetailChangedEvent(GroupDetailChangeEvent event) {
    // Action 2 triggers the same full rebind and forced member reload as event code 1087.
    if (event.action == 2 && memberHelper != null) {
      disposeRecipientSubscription();

      bindGroupDetail();
      memberHelper.loadMembersAsync(this, true);
    }
  }

  @Override
  public void onModified(final Recipient recipient) {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    if (groupRecipient.equals(recipient)) {
      // 更新群备注
      nameText.setText(recipient.getName());

      // 改变了禁言设置
      updateMuteLabels();

      if (ownerFlag) {
        // 也有可能改变了过期时间
        expireView.setVisibility(View.VISIBLE);
        int time = recipient.getExpireMessages();
        if (time > 0) {
          expireText.setText(ExpireTimeFormatter.format(this, time));
        } else {
          expireText.setText(getString(R.string.ConversationActivity_disappearing_messages_disabled));
        }
      }
    }
  }

  @Override
  public void onModifyAvatar(Recipient recipient) {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    if (groupRecipient.equals(recipient)) {
      // 改变了群头像
      updateAvatarView();
    }
  }


  public final Recipient getRecipient() {
    return groupRecipient;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    // Forwards permission results to PermissionUtil so that the onGranted callbacks set up in
    // onClick can run.
    PermissionUtil.handleResult(this, requestCode, permissions, grantResults);
  }

  /**
   * Decodes and scales the image off the main thread, then stores the bytes and tries the upload
   * on the main thread. A Uri string ending in .png keeps PNG compression; any other uses default
   * options. A decoding failure returns null and shows the image specification toast, as does a
   * refused upload.
   */
  @SuppressLint("StaticFieldLeak")
  public final void setAvatarFromUriAsync(final Uri dataUri) {
    new AsyncTask<Void, Void, byte[]>() {
      protected byte[] doInBackground(Void... array) {
        try {
          ImageCompressOptions options =
                  dataUri.toString().endsWith(".png") ? new ImageCompressOptions(Bitmap.CompressFormat.PNG)
                          : new ImageCompressOptions();
          return BitmapUtil.scaleToBytes(GroupDetailActivity.this, dataUri, options).getData();
        } catch (BitmapDecodingException e) {
          return null;
        }

      }

      @Override
      protected void onPostExecute(byte[] result) {
        if (result != null) {
          avatarBytes = result;
          Bitmap bmp = BitmapUtil.decodeBitmap(avatarBytes);

          if (!updateAvatarIfAllowed(bmp)) {
            ToastUtil.showToast(GroupDetailActivity.this, R.string.attach_image_specification);
          }
        } else {
          ToastUtil.showToast(GroupDetailActivity.this, R.string.attach_image_specification);
        }
      };
    }.execute();

  }

  /**
   * Refreshes ownerFlag as a side effect and allows the upload when the user is a manager or a
   * group admin; otherwise it returns false without any server call. The local adminFlag holds
   * isGroupAdmin and leaves the field of the same name untouched. The boolean passed on is whether
   * the group record's type equals 1.
   */
  public final boolean updateAvatarIfAllowed(Bitmap avatar) {
    ownerFlag = GroupMemberViewHelper.isCurrentUserManager(recipientAddress.getId());
    boolean adminFlag = GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber);
    if (adminFlag || ownerFlag) {
      uploadAvatar(memberHelper.groupRecord.getGroupType() == 1, avatar);
    } else {
      return false;
    }
    return true;
  }

  @SuppressLint("StaticFieldLeak")
  public final void uploadAvatar(boolean isNoDisturb, Bitmap avatar) {
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, Pair<String, List<User>>>() {
      @Override
      protected
      @Nullable
      Pair<String, List<User>> doInBackground(Void... params) {
        String avatarString = null;
        AppLogger.log(TAG,
                "updateToServer avatar:" + avatarString + "  groupRecord.getAvatarKey():" + memberHelper.groupRecord.getAvatarKey());
        try {
          if (avatar != null) {
            byte[] bytes = BitmapUtil.toByteArray(avatar);
            // BlobProvider serves the bytes through a Uri so they can pass through the ordinary
            // UriAttachment path.
            Uri uri = BlobProvider.getInstance().createUri(bytes);
            LogUtil.info("testgroupavatar", "set avatar 1-:>" + uri.toString());
            Attachment attachment =
                    new UriAttachment(uri, "image/png", 0, bytes.length, null, false, false, "", 0L);
            List<Attachment> attachments = new ArrayList<>();
            attachments.add(attachment);
            List<SignalServiceProtos.AttachmentPointer> list =
                    messageSender.createAttachmentPointers(Optional.fromNullable(buildAttachments(attachments)),
                            1);

            // Only the first pointer is used, and a pointer with an empty digest counts as a
            // failed upload.
            if (list != null && list.size() > 0) {
              SignalServiceProtos.AttachmentPointer attachmentPointer = list.get(0);
              if (attachmentPointer.getDigest().isEmpty()) {
                return null;
              }
              // The avatar string has the form id:key:digest, with key and digest Base64 encoded.
              // The same string is sent to the server and then passed to getByAllString to build
              // the pointer stored locally.
              avatarString = attachmentPointer.getId()
                      + ":" + Base64.encodeBytes(attachmentPointer.getKey().toByteArray())
                      + ":" + Base64.encodeBytes(attachmentPointer.getDigest().toByteArray());
            }
            LogUtil.info("testgroupavatar", "set avatar 2-:>" + list);
          }

          // When avatar is null, avatarString is still null at this point, and that null is what
          // gets sent to the server.
          AppLogger.log(TAG, "avatar--updateToServer->\n" + avatarString);
          AccountManagerFactory.get(GroupDetailActivity.this).setGroupAvatar(recipientAddress.getId(), avatarString);
          SignalServiceAttachmentPointer attachmentPointer =
                  SignalServiceAttachmentPointer.getByAllString(avatarString);
          DatabaseFactory.getGroupDatabase(GroupDetailActivity.this)
                  .updateAvatar(recipientAddress.serialize(), attachmentPointer);

          //通知前台动态更改头像
          AddressValidator.notifyGroupAvatarChanged(GroupDetailActivity.this, recipientAddress.serialize());
          // Both halves of the Pair are null; only the presence of the Pair tells onPostExecute
          // that the update succeeded.
          return new Pair<>(null, null);
        } catch (IOException e) {
          e.printStackTrace();
        }

        return null;
      }

      @Override
      protected void onPostExecute(final @Nullable Pair<String, List<User>> result) {
        ProgressDialogUtil.dismiss();
        if (result == null) {
          ToastUtil.showToast(GroupDetailActivity.this,
                  R.string.ChatActivity_failed_to_update_the_group_property);
        } else {
          if (avatarBytes != null) {
            AvatarCacheFactory.with(GroupDetailActivity.this).load(avatarBytes).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().into(avatarView);
            avatarBytes = null;
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Converts each attachment with buildAttachment and drops those that fail. A single unreadable
   * attachment therefore yields an empty list rather than an exception.
   */
  public List<SignalServiceAttachment> buildAttachments(List<Attachment> attachments) {
    List<SignalServiceAttachment> attachmentList = new LinkedList<>();
    for (Attachment attachment : attachments) {
      SignalServiceAttachment converted = buildAttachment(attachment);
      if (converted != null)
        attachmentList.add(converted);
    }
    return attachmentList;
  }

  /**
   * Opens the attachment data as a stream and wraps it for upload with its type, size, name,
   * voice-note flag and dimensions. A missing Uri or a size of zero raises an IOException that is
   * caught right here, logged and turned into a null return, as is a failure to open the stream.
   */
  public SignalServiceAttachment buildAttachment(Attachment attachment) {
    try {
      if (attachment.getDataUri() == null || attachment.getSize() == 0) {
        throw new IOException("Assertion failed, outgoing attachment has no data!");
      }
      InputStream is = ContentStreams.openStream(this, attachment.getDataUri());

      return SignalServiceAttachment.newStreamBuilder()
              .withStream(is)
              .withContentType(attachment.getContentType())
              .withLength(attachment.getSize())
              .withFileName(attachment.getFileName())
              .withVoiceNote(attachment.isVoiceNote())
              .withWidth(attachment.getWidth())
              .withHeight(attachment.getHeight())
              .withListener(new SignalServiceAttachment.ProgressListener() {
                @Override
                public boolean onAttachmentProgress(long total, long progress) {
                  // Sticky posting keeps the latest PartProgressEvent available to EventBus
                  // subscribers that register after it was posted.
                  EventBus.getDefault()
                          .postSticky(new PartProgressEvent(attachment, total, progress));
                  return false;
                }

                @Override
                public boolean triggerEvent(Event event) {
                  return false;
                }
              })
              .build();

    } catch (IOException ioe) {
      LogUtil.warn(TAG, "Couldn't open attachment", ioe);
    }

    return null;
  }

  /**
   * Recreates the group Recipient, attaches this activity as its listener and recomputes both role
   * flags before deciding which rows are visible and clickable. It runs from onCreate, from
   * onResume when roles change, after every rejected permission check and on group-change events
   * and broadcasts, so each value it sets must tolerate being set again.
   */
  @SuppressLint({"StringFormatInvalid", "StaticFieldLeak"})
  public final void bindGroupDetail() {
    groupRecipient = Recipient.from(this, recipientAddress, true);
    groupRecipient.addListener(this);

    nameText.setText(groupRecipient.getName());
    updateAvatarView();

    updateMuteLabels();

    ownerFlag = GroupMemberViewHelper.isCurrentUserManager(recipientAddress.getId());
    adminFlag = GroupMemberViewHelper.isCurrentUserCreator(recipientAddress.getId());

    // Creator wins over manager. A user who is both gets role 1, a manager alone gets 3, and
    // anyone else gets 0.
    memberLayout.setRole(adminFlag ? 1
            : (ownerFlag ? 3
            : 0));

    // selfNumber is assigned here, before the isGroupAdmin calls below that read it.
    selfNumber = PreferenceUtil.getLocalNumber(this);
    memberLayout.setAddMemberVisible(ownerFlag || GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber));
    // 群组名称区
    if (adminFlag) {
      manageView.setVisibility(View.VISIBLE);
      nameRow.setOnClickListener(this);
      avatarView.setOnClickListener(this);
    } else {
      manageView.setVisibility(View.GONE);
      nameRow.setOnClickListener(null);
      avatarView.setOnClickListener(null);
    }

    // This block runs after the creator block and sets the name row and avatar listeners again.
    // Their final clickability therefore follows the manager-or-group-admin condition, while the
    // creator block ends up deciding only whether the management row is visible.
    if (ownerFlag || GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber)) {
      inviteView.setVisibility(View.VISIBLE);
      nameRow.setOnClickListener(this);
      avatarView.setOnClickListener(this);
    } else {
      inviteView.setVisibility(View.GONE);
      nameRow.setOnClickListener(null);
      avatarView.setOnClickListener(null);
    }

    // The expiry row is shown only to managers, with the formatted timer, or with the disabled
    // label when the timer is 0 or less.
    if (ownerFlag) {
      expireView.setVisibility(View.VISIBLE);
      if (groupRecipient.getExpireMessages() > 0) {
        expireText.setText(ExpireTimeFormatter.format(this, groupRecipient.getExpireMessages()));
      } else {
        expireText.setText(getString(R.string.ConversationActivity_disappearing_messages_disabled));
      }
    } else {
      expireView.setVisibility(View.GONE);
    }

    updateOwnerViews();

    // The nickname is looked up by local number and group address; an empty result falls back to
    // the profile name.
    String nickName =
            DatabaseFactory.getGroupMemberDatabase(this).getMemberNickname(PreferenceUtil.getLocalNumber(this), recipientAddress.serialize());
    nicknameText.setText(TextUtils.isEmpty(nickName) ? PreferenceUtil.getProfileName(this) : nickName);

    // The sender is fetched again on every bind, and uploadAvatar reads it later.
    messageSender = ApplicationContext.getInstance().getCommunicationModule().provideSignalMessageSender();

    memberLayout.setRecipient(groupRecipient);
    memberLayout.setNickname(nameText);
  }

  /**
   * Looks up every view and sets this activity as click listener. The name row and avatar get no
   * listener here because bindGroupDetail assigns them by role. This needs avatarMenu from
   * onPreCreate and recipientAddress from onCreate.
   */
  public final void initViews() {
    manageView = findViewById(R.id.group_manager_section);
    transferView = findViewById(R.id.group_transfer_section);

    nameText = findViewById(R.id.group_member_name);
    expireText = findViewById(R.id.conversation_expire_text);
    muteTimeText = findViewById(R.id.mute_time);
    muteStateText = findViewById(R.id.ignore);
    avatarView = findViewById(R.id.group_member_avatar);
    nicknameRow = findViewById(R.id.chat_detail_my_nickname_layout);

    nameRow = findViewById(R.id.group_member_section);
    memberLayout = findViewById(R.id.group_member_layout);
    memberCountText = findViewById(R.id.member_count_text);
    inviteView = findViewById(R.id.chat_invite_section);
    expireView = findViewById(R.id.expire_section);
    nicknameText = findViewById(R.id.chat_detail_my_nickname);
    exitText = findViewById(R.id.exit_group);
    memberSection = findViewById(R.id.group_member_section1);

    findViewById(R.id.back).setOnClickListener(this);
    findViewById(R.id.chat_attach_info_layout).setOnClickListener(this);
    findViewById(R.id.personal_chat_search_info_layout).setOnClickListener(this);
    findViewById(R.id.personl_chat_report_layout).setOnClickListener(this);
    expireView.setOnClickListener(this);
    findViewById(R.id.personl_chat_no_disturb_layout).setOnClickListener(this);
    findViewById(R.id.personl_chat_top_layout).setOnClickListener(this);
    findViewById(R.id.on_messages).setOnClickListener(this);

    exitText.setOnClickListener(this);
    manageView.setOnClickListener(this);
    transferView.setOnClickListener(this);

    nicknameRow.setOnClickListener(this);

    avatarMenu.setGroupDetailListener(this);
    memberLayout.setContext(this);
    memberLayout.setGroupId(recipientAddress.serialize());
    // Member taps, long presses, add and view-all actions in the layout go to
    // GroupMemberMenuListener.
    memberLayout.setStateOperationListener(new GroupMemberMenuListener(this));
  }

  /**
   * Listens for group actions on the local broadcast manager. A removal closes the page only when
   * both the group id and the removed member number match this group and the local account. Exit
   * and dissolve close it for a matching group id. A chat-right update rebinds whatever group id
   * it carries. Each close posts CloseConversationEvent before finishing.
   */
  public final void registerGroupReceiver() {
    IntentFilter groupIntentFilter = new IntentFilter("ACTION_EXTRA_BEEN_DROP_GROUP");
    groupIntentFilter.addAction("BROARCAST_ACTION_DISSOLVE");
    groupIntentFilter.addAction("BROARCAST_ACTION_EXIT_GROUP_SUCCES");
    groupIntentFilter.addAction("ACTION_GROUP_SETTING_CHANGE");
    groupIntentFilter.addAction("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT");
    groupEventReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if ("ACTION_EXTRA_BEEN_DROP_GROUP".equals(intent.getAction())) {
          String groupId_=intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
          String number_ = intent.getStringExtra("ACTION_EXTRA_GROUP_MEMBER");

          if (recipientAddress.serialize().equals(groupId_) && PreferenceUtil.getLocalNumber(GroupDetailActivity.this).equals(number_)) {
            ToastUtil.showToast(GroupDetailActivity.this, R.string.IOException_you_have_been_moved_out_the_group);
            EventBusUtils.post(new CloseConversationEvent());
            finish();
          }
        }

        if ("BROARCAST_ACTION_EXIT_GROUP_SUCCES".equals(intent.getAction())) {
          String groupId_=intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
          if (recipientAddress.serialize().equals(groupId_)) {
            EventBusUtils.post(new CloseConversationEvent());
            finish();
          }
        }

        if ("BROARCAST_ACTION_DISSOLVE".equals(intent.getAction())) {
          String groupId_ = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
          if (recipientAddress.serialize().equals(groupId_)) {
            EventBusUtils.post(new CloseConversationEvent());
            finish();
          }
        }

        if ("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT".equals(intent.getAction())) {
          bindGroupDetail();
        }
      }
    };
    // The receiver is unregistered in onDestroy through the same field.
    LocalBroadcastManager.getInstance(this).registerReceiver(groupEventReceiver, groupIntentFilter);
  }


  /**
   * Fetches the group's member list from the server on the thread pool. Each server invite number
   * is copied onto every Recipient in members whose serialized address equals the member number.
   * Matching is a nested scan, so 50 server members against 50 local ones cost 2500 comparisons. A
   * failed fetch yields null and skips the copy, but the layout is still refreshed.
   */
  @SuppressLint("StaticFieldLeak")
  public void loadMembers(final boolean refresh) {
    new AsyncTask<Void, Void, List<GroupMember>>() {
      @Override
      protected
      @Nullable
      List<GroupMember> doInBackground(Void... params) {
        List<GroupMember> list = null;
        try {
          list = AccountManagerFactory.get(GroupDetailActivity.this).getGroupMember(recipientAddress.serialize());

        } catch (Exception e) {
          LogUtil.warn(TAG, "Error during account registration", e);
        }
        return list;
      }

      @Override
      protected void onPostExecute(final @Nullable
      List<GroupMember> list) {

        if (list != null) {
          for (GroupMember member : list) {
            for (int i = 0; i < members.size(); i++) {
              if (members.get(i).getAddress().serialize().equals(member.getNumber())) {
                members.get(i).setInviteNumber(member.getInviteNumber());
              }
            }
          }
        }
        refreshMembersAsync(refresh);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public final void updateOwnerViews() {
    transferView.setVisibility(ownerFlag ? View.VISIBLE : View.GONE);
  }

  /**
   * Does nothing until both the view and the group Recipient exist, so results and events can call
   * it at any point.
   */
  public final void updateAvatarView() {
    AvatarImageView avatarView = this.avatarView;
    if (avatarView != null && groupRecipient != null) {
      avatarView.setAvatar(AvatarCacheFactory.with(getApplicationContext()), groupRecipient, true);
    }
  }

  public final boolean isGroupChat() {
    return getRecipient() != null && getRecipient().isGroupRecipient();
  }

  /**
   * Returns the same value as isGroupChat.
   */
  public final boolean isPushGroup() {
    return getRecipient() != null && getRecipient().isGroupRecipient();
  }

  /**
   * True only for a group recipient whose record exists in the group database and is active. For
   * group recipients, showExpireDialog opens only in that case.
   */
  public final boolean isExpireLocked() {
    if (!isGroupChat()) {
      return false;
    }

    Optional<GroupDatabase.GroupRecord> group = DatabaseFactory.getGroupDatabase(this)
            .getGroupRecord(getRecipient().getAddress().getId());
    return group.isPresent() && group.get().isActive();
  }

  /**
   * When the user is not a manager of this group, it shows a toast, rebinds so that role-dependent
   * views are reset, and returns true. Callers return at once on true.
   */
  public final boolean rejectIfNotAdmin() {
    if (!GroupMemberViewHelper.isCurrentUserManager(recipientAddress.getId())) {
      ToastUtil.showToast(this, getString(R.string.ContactSelectionListActivity_you_are_not_the_administrator_and_have_no_right_to_set_up_the_group));
      bindGroupDetail();
      return true;
    }

    return false;
  }

  @SuppressLint("StaticFieldLeak")
  public final void muteGroupWithLoading() {
    AsyncTaskChain.start(this)
            .doOnNext(this::showLoading)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .map(this::muteGroup)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver<Long>() {
              @Override
              public void onNext(Long aLong) {
                ProgressDialogUtil.dismiss();
                if (aLong != null) {
                  updateMuteLabels();
                }
              }

              @Override
              public void onError(Throwable e) {
                ProgressDialogUtil.dismiss();
                super.onError(e);
              }
            });
  }

  private void showLoading(Long aLong) throws Exception {
    ProgressDialogUtil.show(this);
  }

  /**
   * Writes the mute to the server first and to the local recipient database only if that call
   * succeeded, always with flag 1. An IOException skips the local write and returns null.
   */
  private Long muteGroup(Long time) throws Exception {
    try {
      accountManager.setMute(time, groupRecipient.getAddress().serialize(), 1L);
      DatabaseFactory.getRecipientDatabase(context).setMute(groupRecipient, time, 1L);
      return time;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }


  @SuppressLint("StaticFieldLeak")
  public final void showExpireDialog() {
    if (isPushGroup() && !isExpireLocked()) {
      return;
    }
    if (rejectIfNotAdmin()) {
      return;
    }

    ExpireTimerDialog expireTimerDialog = new ExpireTimerDialog(this, groupRecipient.getExpireMessages());
    expireTimerDialog.setOnClickListener(seconds -> updateExpireTime(seconds));
    expireTimerDialog.show();
  }

  /**
   * Checks the role again, because it can change while the dialog is open. The task returns 1 when
   * the timer is unchanged or the server accepted it, 6 with a formatted message for
   * ServiceErrorException, and 0 for other IOExceptions, which show the generic connection toast.
   * The label changes only on 1; for example, 0 seconds shows the disabled text.
   */
  private void updateExpireTime(final int seconds) {
    if (rejectIfNotAdmin()) {
      return;
    }

    new AsyncTask<Void, Void, Integer>() {
      // Filled on the background thread and read in onPostExecute only for result 6.
      String errorMessage = "";

      @Override
      protected Integer doInBackground(Void... voids) {
        RecipientDatabase.RecipientSettings recipientSetting =
                DatabaseFactory.getRecipientDatabase(context).getRecipientSettings(groupRecipient.getAddress());
        // When the stored timer already equals the chosen value, the server call is skipped and
        // the result still counts as success.
        if (recipientSetting.getExpireMessages() != seconds) {
          AppLogger.log(TAG, "doInBackground expirationTime:" + seconds);
          try {
            ApplicationContext.getInstance().getCommunicationModule().provideSignalAccountManager()
                    .setExpirationUpdateTime(groupRecipient.getAddress().serialize(),
                            String.valueOf(seconds));
          } catch (ServiceErrorException e) {
            errorMessage = String.format(getString(R.string.GroupDetailActivity_failed_to_update_the_disappearing_message_timer), e.getMessage());
            return 6;
          } catch (IOException e) {
            e.printStackTrace();
            return 0;
          }
        }
        return 1;
      }

      @Override
      protected void onPostExecute(Integer bool) {
        switch (bool) {
          case 1:
            if (seconds > 0) {
              expireText.setText(ExpireTimeFormatter.format(context, seconds));
            } else {
              expireText.setText(getString(R.string.ConversationActivity_disappearing_messages_disabled));
            }
            break;
          case 6:
            ToastUtil.showToast(GroupDetailActivity.this, errorMessage);
            break;
          default:
            ToastUtil.showToast(GroupDetailActivity.this, R.string.connected_failed);

        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  public final void toggleNoDisturb() {
    ProgressDialogUtil.show(this);
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... voids) {
        try {
          accountManager.setMute(groupRecipient.getMuteeUntil(),
                  groupRecipient.getAddress().serialize(),
                  groupRecipient.isNoDisturb() ? 0L : 1L);
          DatabaseFactory.getRecipientDatabase(GroupDetailActivity.this)
                  .setMute(groupRecipient, groupRecipient.getMuteeUntil(),
                          groupRecipient.isNoDisturb() ? 0L : 1L);
          DatabaseFactory.getThreadDatabase(GroupDetailActivity.this)
                  .notifyConversationListListeners();
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }

        return true;
      }

      @Override
      protected void onPostExecute(Boolean aBoolean) {
        ProgressDialogUtil.dismiss();
        super.onPostExecute(aBoolean);
        if (aBoolean) {
          updateMuteLabels();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  public final void unmuteGroup() {
    ProgressDialogUtil.show(this);
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... voids) {
        try {
          accountManager.setMute(0L, groupRecipient.getAddress().serialize(), 0L);
          DatabaseFactory.getRecipientDatabase(context).setMute(groupRecipient, 0L, 0L);
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }

        return true;
      }

      @Override
      protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        ProgressDialogUtil.dismiss();
        if (aBoolean) {
          updateMuteLabels();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * A muted group shows a fixed label when muteeUntil is -1, and otherwise the until-time
   * formatted for the locale from the inherited dynamicLanguage. A group that is not muted shows
   * the default labels.
   */
  public final void updateMuteLabels() {
    // muted 当前状态
    if (groupRecipient.isMuted()) {
      SimpleDateFormat simpleDateFormat = DateFormatUtil.getDateFormat(context, dynamicLanguage.getCurrentLocale());
      if (groupRecipient.getMuteeUntil() == -1) {
        muteTimeText.setText(getResources().getString(R.string.mundle_ui_settings_notifications_mute_tile));
      } else {
        muteTimeText.setText(String.format(getString(R.string.ChatActivity_muteedUntil), simpleDateFormat.format(new Date(groupRecipient.getMuteeUntil()))));
      }
      muteStateText.setText(getString(R.string.nodisturb_state_open));
    } else {
      muteTimeText.setText(getResources().getString(R.string.mundle_ui_settings_notifications_label));
      muteStateText.setText(getString(R.string.nodisturb_state_close));
    }
  }

  @SuppressLint("StaticFieldLeak")
  public void exitGroup(Recipient recipient) {
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, android.util.Pair<String, String>>() {
      @Override
      protected
      @Nullable
      android.util.Pair<String, String> doInBackground(Void... params) {
        try {
          AccountManagerFactory.get(GroupDetailActivity.this).exitGroup(recipientAddress.getId());
          EventBusUtils.post(new CloseConversationEvent(true));
          if (threadId != -1) {
            DatabaseFactory.getGroupDatabase(GroupDetailActivity.this)
                    .removeGroup(recipient.getAddress().getId());

            DatabaseFactory.getThreadDatabase(GroupDetailActivity.this)
                    .deleteConversation(threadId, recipientAddress.serialize());

          }
          return new android.util.Pair<>(null, "");
        } catch (Exception e) {
          LogUtil.warn(TAG, "Error during account registration", e);
        }
        return null;
      }

      @Override
      protected void onPostExecute(final @Nullable
                                           android.util.Pair<String, String> result) {
        ProgressDialogUtil.dismiss();
        if (result == null) {
          ToastUtil.showToast(GroupDetailActivity.this, R.string.exitGroup_fail);
          return;
        }

        String groupId_=recipient.getAddress().getId();
        Intent groupIntentFilter = new Intent("BROARCAST_ACTION_MY_GROUP_DATA_CHANGE");

        LocalBroadcastManager.getInstance(GroupDetailActivity.this)
                .sendBroadcast(groupIntentFilter);

        Intent intent = new Intent( GroupDetailActivity.this, AntHomeActivity.class);
        startActivity(intent);
        finish();
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }


  /**
   * Asks for confirmation before leaving. A null Recipient shows an error toast instead of the
   * dialog.
   */
  public final void exitGroupDialog() {
    Recipient recipient = Recipient.from(this, recipientAddress, false);
    if (recipient == null) {
      ToastUtil.showToast(this, getString(R.string.Exit_group_fail_get_information_fail));
      return;
    }
    ConfirmDialog exitGroupDialog = new ConfirmDialog(
            this,
            getResources().getString(R.string.exitGroup_title),
            getResources().getString(R.string.exitGroup_content),
            getResources().getString(R.string.exitGroup_ok),
            getResources().getString(R.string.create_cancel));
    exitGroupDialog.setConfirmColor(com.beltadex.ant.theme.ThemeColors
            .getInstance()
            .getColor(R.color.normal_ui));
    exitGroupDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
      @Override
      public void onCancel() {

      }

      @Override
      public void onConfirm() {
        exitGroup(recipient);
      }
    });
    exitGroupDialog.show();
  }

  @Override
  public void onPickAvatar() {
    pickAvatar();
  }

  @Override
  public void onCaptureAvatar() {
    captureAvatar();
  }

  @Override
  public void onShowAvatar() {
    // The show-avatar menu action queries group info from the server instead of opening a viewer,
    // and its result goes to onRoleResult.
    checkGroupWithServer(groupRecipient.getAddress()
            .serialize());
  }

  /**
   * Without a group avatar id, the pick/capture popup opens unless it is already showing. With
   * one, the avatar viewer opens for this group.
   */
  public final void showGroupAvatar() {
    if (groupRecipient.getGroupAvatarId() == null) {
      if (avatarMenu != null && !avatarMenu.isShowing()) {
        avatarMenu.showPopup();
      }
    } else {
      Intent intent = new Intent(this, ShowAvatarActivity.class);
      intent.putExtra("address", groupRecipient.getAddress().serialize());
      startActivity(intent);
    }
  }

  /**
   * When the group recipient has no profile avatar, the picked image goes into
   * setAvatarFromUriAsync. Otherwise the avatar viewer opens for the local number.
   */
  public final void pickAvatar() {
    if (!GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber)) {
      if (rejectIfNotAdmin()) {
        return;
      }
    }
    if (TextUtils.isEmpty(groupRecipient.getProfileAvatar())) {
      ImageCompressor.with(this).subscribe(new ResultObserver<Uri>() {
        @Override
        public void onNext(Uri uri) {
          super.onNext(uri);
          setAvatarFromUriAsync(uri);
        }
      });
    } else {
      Intent intent = new Intent(this, ShowAvatarActivity.class);
      intent.putExtra("address", PreferenceUtil.getLocalNumber(this));
      startActivity(intent);
    }
  }

  /**
   * If creating the temp file fails, captureFile becomes null; without camera permission it keeps
   * its earlier value. EXTRA_OUTPUT is added only when captureFile is set and some activity can
   * handle the intent, and the result returns as request 1.
   */
  public final void captureAvatar() {
    if (!GroupPermissionUtil.isGroupAdmin(recipientAddress.getId(), selfNumber)) {
      if (rejectIfNotAdmin()) {
        return;
      }
    }
    if (PermissionUtil.hasAll(this, Manifest.permission.CAMERA)) {
      try {
        captureFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
      } catch (IOException e) {
        captureFile = null;
      }
    }

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (captureFile != null && intent.resolveActivity(getPackageManager()) != null) {
      intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(this, captureFile));
    }
    startActivityForResult(intent, 1);
  }

  /**
   * A result of 0 counts as success and saves the returned realm through saveGroupCard; any other
   * value shows the failure toast.
   */
  private void onRoleResult(final String groupId, Integer result, String realm) {
    if (result == 0) {
      ToastUtil.showToast(this, getString(R.string.admin_name_update_success));
      saveGroupCard(groupId, realm);
    } else {
      ToastUtil.showToast(this, getString(R.string.admin_name_update_failed));
    }
  }

  /**
   * Runs GroupInfoTask on the thread pool and routes its result and realm to onRoleResult.
   */
  public final void checkGroupWithServer(final String groupId) {
    GroupInfoTask task = new GroupInfoTask(this, groupId,
            (result, realm) -> onRoleResult(groupId, result, realm));
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Writes the group card on the thread pool and reports nothing back.
   */
  @SuppressLint("StaticFieldLeak")
  public final void saveGroupCard(final String groupId, final String realm) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        GroupCardUtil.save(GroupDetailActivity.this, groupId, realm);
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Connects the long-press role dialog for one member to the helper. Confirming with true calls
   * addMembersToGroup and false calls removeGroupMember. Each call is observed on the main thread
   * by an observer stored in pendingDisposable, so onDestroy can dispose it.
   */
  public class RoleChangeCallback implements RoleChangeDialog.RoleChangeListener {
    public final GroupMemberMenuListener listener;
    public final Recipient recipient;
    public final GroupMemberItem item;

    public RoleChangeCallback(GroupMemberMenuListener listener, Recipient recipient, GroupMemberItem item) {
      this.listener = listener;
      this.recipient = recipient;
      this.item = item;
    }

    @Override
    public void onRoleConfirmed(boolean isAdmin) {
      ProgressDialogUtil.show(listener.activity);

      if (isAdmin) {
        GrantManagerObserver observer = new GrantManagerObserver(this);
        listener.activity.pendingDisposable = observer;
        GroupMemberViewHelper.addMembersToGroup(Arrays.asList(recipient),
                listener.activity.memberHelper.groupAddress.getId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);
      } else {
        RevokeManagerObserver observer = new RevokeManagerObserver(this);
        listener.activity.pendingDisposable = observer;
        GroupMemberViewHelper.removeGroupMember(recipient,
                listener.activity.memberHelper.groupAddress.getId()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);
      }
    }

    @Override
    public void onRemoveConfirmed() {
      // Removal goes through the helper's own confirmation dialog, labelled with the member's
      // display name.
      listener.activity.memberHelper.showRemoveDialog(listener.activity, recipient,
              item.getDisplayMemberName());
    }
  }

  /**
   * On completion it marks the member as manager locally and refreshes the member layout. Errors
   * become toasts by type: timeout, network failure, permission denial, a service error carrying
   * the server message, and a generic failure for anything else.
   */
  public class GrantManagerObserver extends ResultObserver {

    public final RoleChangeCallback callback;

    public GrantManagerObserver(RoleChangeCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onComplete() {
      ProgressDialogUtil.dismiss();
      callback.recipient.group_manager = true;
      callback.listener.activity.refreshMembersAsync(true);
    }

    @Override
    public void onError(Throwable e) {
      ProgressDialogUtil.dismiss();

      if (e instanceof TimeoutException) {
        ToastUtil.showToast(callback.listener.activity, R.string.connect_timed_out);
      } else if (e instanceof PushNetworkException) {
        ToastUtil.showToast(callback.listener.activity, R.string.connected_failed);
      } else if (e instanceof PermissionDeniedException) {
        ToastUtil.showToast(callback.listener.activity, R.string.permission_denied);
      } else if (e instanceof ServiceErrorException) {
        ToastUtil.showToast(callback.listener.activity, String.format(callback.listener.activity.getString(R.string.GroupDetailActivity_failed_to_update_the_disappearing_message_timer), e.getMessage()));
      } else {
        ToastUtil.showToast(callback.listener.activity, R.string.add_administrator_failed);
      }
    }
  }

  /**
   * Works like GrantManagerObserver but clears the member's manager flag on completion; the error
   * toasts are identical, the generic one included.
   */
  public class RevokeManagerObserver extends ResultObserver {
    public final RoleChangeCallback callback;

    public RevokeManagerObserver(RoleChangeCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onComplete() {
      ProgressDialogUtil.dismiss();
      callback.recipient.group_manager = false;
      callback.listener.activity.refreshMembersAsync(true);
    }

    @Override
    public void onError(Throwable e) {
      ProgressDialogUtil.dismiss();

      if (e instanceof TimeoutException) {
        ToastUtil.showToast(callback.listener.activity, R.string.connect_timed_out);
      } else if (e instanceof PushNetworkException) {
        ToastUtil.showToast(callback.listener.activity, R.string.connected_failed);
      } else if (e instanceof PermissionDeniedException) {
        ToastUtil.showToast(callback.listener.activity, R.string.permission_denied);
      } else if (e instanceof ServiceErrorException) {
        ToastUtil.showToast(callback.listener.activity, String.format(callback.listener.activity.getString(R.string.GroupDetailActivity_failed_to_update_the_disappearing_message_timer), e.getMessage()));
      } else {
        ToastUtil.showToast(callback.listener.activity, R.string.add_administrator_failed);
      }
    }
  }

  /**
   * Receives interactions from the member layout and routes them to the helper or to dialogs on
   * the owning activity.
   */
  public class GroupMemberMenuListener implements GroupDetailMemberLayout.StateOperationListener {
    public final GroupDetailActivity activity;

    public GroupMemberMenuListener(GroupDetailActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onMemberClick(GroupMemberItem item, Recipient member) {
      activity.memberHelper.openMemberProfile(activity, member);
    }

    @Override
    public void onMemberLongClick(GroupMemberItem item, Recipient member) {
      // The role dialog is told whether the current user is creator and whether the pressed member
      // is a manager according to the group database.
      new RoleChangeDialog(activity)
              .setCreator(activity.adminFlag)
              .setManager(DatabaseFactory.getGroupDatabase(activity.getApplicationContext())
                      .isManager(activity.memberHelper.groupAddress.getId(),
                              member.getAddress().serialize()))
              .setListener(new RoleChangeCallback(this, member, item))
              .showDialog();
    }

    @Override
    public void onAddMember() {
      // Uses the same isGroupAdmin-then-rejectIfNotAdmin check as the activity's own privileged
      // actions.
      if (!GroupPermissionUtil.isGroupAdmin(activity.recipientAddress.getId(), activity.selfNumber)
              && activity.rejectIfNotAdmin()) {
        return;
      }
      activity.memberHelper.openMemberSelection(activity);
    }

    @Override
    public void onViewAllMembers() {
      Intent intent = new Intent(activity, GroupMembersActivity.class);
      intent.putExtra("group_recipient", activity.recipientAddress);
      activity.startActivity(intent);
    }
  }

  @SuppressLint("StaticFieldLeak")
  public final synchronized void refreshMembersAsync(final boolean refreshOnline) {
    if (isFinishing() || isDestroyed()) {
      return;
    }

    final String groupId = memberHelper.groupAddress.getId();

    ApplicationContext.getInstance()
            .postToHandler(() -> refreshMembers(groupId));
  }

  private void refreshMembers(String groupId) {
    int count = Math.min(5, members.size());
    // Hands the whole current members list and the group id to the layout.
    memberLayout.updateMembers(members, groupId);
  }

  /**
   * Disposes only when the subscription is set and still active, so repeated calls from events and
   * from onDestroy have no further effect.
   */
  public final void disposeRecipientSubscription() {
    if (recipientDisposable != null && !recipientDisposable.isDisposed()) {
      recipientDisposable.dispose();
    }
  }

}
