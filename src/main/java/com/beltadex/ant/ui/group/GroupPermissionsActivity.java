/*
 * Screen where a group's settings are viewed and changed: whether the group is banned, whether
 * members may add friends, and whether message plaintext is shown (the mosaic flag). The screen
 * also links the owner to manager and member-management screens. onCreate reads the group id from
 * the intent, finds the views, loads the switch states from the group database and preferences,
 * and then listens for group-info broadcasts and EventBus events that can reload the states or
 * close the screen. A row tap sends the change to the server in an AsyncTask on the thread pool.
 * On success the task stores the value locally and flips the switch on the main thread; on failure
 * it shows a toast. All of these steps key on the shared groupId field.
 */
package com.beltadex.ant.ui.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import app.common.core.database.GroupDatabase;
import app.main.core.database.model.GroupRecord;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import lib.im.app.util.ConversationCleaner;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.ReqMosaic;

/**
 * 群权限、邀请设置
 */

public class GroupPermissionsActivity extends PassphraseRequiredActionBarActivity
    implements View.OnClickListener{

  private static final String TAG = GroupPermissionsActivity.class.getSimpleName();

  /**
   * Request code used when starting GroupManagerActivity; onActivityResult compares against it
   * before forwarding RESULT_OK to this screen's caller.
   */
  private final int requestCode = 182;

  private LinearLayout groupManagerRow; // 管理
  private LinearLayout inviteRow; // 邀请row
  private LinearLayout addFriendRow; // 能否加好友
  private LinearLayout mosaicRow; // 是否显示消息明文row
  private LinearLayout firstPermissionRow;// 第一权限row
  private LinearLayout thirdRow;
  private LinearLayout fourthRow;
  private LinearLayout secondPermissionRow; // 第二权限row
  private LinearLayout fifthRow;
  private LinearLayout memberManagerRow; // 成员管理

  private Switch bannedSwitch; // 群禁言switch
  private Switch firstPermissionSwitch; // 第一权限switch
  private Switch secondPermissionSwitch; // 第二权限switch
  private Switch addFriendSwitch; // 能否加好友switch
  private Switch mosaicSwitch; // 是否显示消息明文switch

  /**
   * Read from the EXTRA_GROUP_ID extra in onCreate; every database, server and preference call
   * here is keyed by it, and broadcasts or events for other groups are ignored by comparing
   * against it.
   */
  private String groupId;
  /**
   * Last loaded record; it keeps its previous value (null at start) when the database has no row
   * for groupId, and the banned and add-friend switches then keep their layout defaults.
   */
  private GroupRecord groupRecord;

  /**
   * Registered at the end of onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver groupInfoReceiver; // 群信息变化

  private final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

  @Override
  public void onPreCreate() {
    lifecycleHelper.onCreate(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    // The order below matters: groupId must be set before initViews runs its owner check, and the
    // views must be found before listeners are bound and loadGroupInfo sets the switch states.
    setContentView(R.layout.activity_group_permission);
    // Paired with the unregister call in onDestroy; onEvent is delivered on the main thread.
    EventBusUtils.register(this);

    initGroupId();
    initViews();
    bindClickListeners();
    loadGroupInfo();

    registerGroupReceiver();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBusUtils.unregister(this);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(groupInfoReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    lifecycleHelper.onResume(this);
  }

  private void bindClickListeners() {
    groupManagerRow.setOnClickListener(this);
    addFriendRow.setOnClickListener(this);
    mosaicRow.setOnClickListener(this);
    firstPermissionRow.setOnClickListener(this);
    thirdRow.setOnClickListener(this);
    secondPermissionRow.setOnClickListener(this);
    fifthRow.setOnClickListener(this);
    fourthRow.setOnClickListener(this);
    memberManagerRow.setOnClickListener(this);
  }

  /**
   * True when the group database lists the local number as a manager of groupId; it is queried on
   * every call, not cached.
   */
  private boolean canManageGroup() {
    return DatabaseFactory.getGroupDatabase(this)
            .isManager(groupId, PreferenceUtil.getLocalNumber(this));
  }

  private void initGroupId() {
    groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
  }

  /**
   * Called at creation and on matching events; it reads the record fresh from the database each
   * time.
   */
  private void loadGroupInfo() {
    Optional<GroupRecord> optional =
        DatabaseFactory.getGroupDatabase(this).getGroup(groupId);
    if (optional.isPresent()) {
      groupRecord = optional.get();
    }
    if (groupRecord != null) {
      // Both flags are stored as integers, and only the value 1 checks a switch, so 0 or any other
      // value leaves it off.
      bannedSwitch.setChecked(groupRecord.getBanned() == 1);
      addFriendSwitch.setChecked(groupRecord.getCanAddFriend() == 1);
    }
    // The mosaic flag lives in preferences rather than in the group record, so it is applied even
    // when no record was found.
    mosaicSwitch.setChecked(PreferenceUtil.isGroupMosaic(getBaseContext(), groupId));
  }

  private void initViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    bannedSwitch = findViewById(R.id.banned_switch); // 群禁言
    groupManagerRow = findViewById(R.id.group_manager_row); // 管理权限
    inviteRow = findViewById(R.id.invite_row); // 邀请权限
    addFriendRow = findViewById(R.id.add_friend_row); // 能否加好友
    mosaicRow = findViewById(R.id.mosaic_row); // 是否显示消息明文
    firstPermissionRow = findViewById(R.id.first_permission_row); // 第一权限
    thirdRow = findViewById(R.id.third_row);
    fourthRow = findViewById(R.id.fourth_row);
    secondPermissionRow = findViewById(R.id.second_permission_row); // 第二权限
    fifthRow = findViewById(R.id.fifth_row);
    firstPermissionSwitch = findViewById(R.id.first_permission_switch); // 第一权限
    secondPermissionSwitch = findViewById(R.id.second_permission_switch); // 第二权限
    addFriendSwitch = findViewById(R.id.add_friend_switch); // 能否加好友switch
    mosaicSwitch = findViewById(R.id.mosaic_switch); // 是否显示消息明文switch
    memberManagerRow = findViewById(R.id.member_manager_row); // 成员管理
    // Only the group owner sees the manager and member-management rows; for anyone else they are
    // hidden, so their cases in onClick cannot be reached.
    boolean isCreate = DatabaseFactory.getGroupDatabase(GroupPermissionsActivity.this)
            .isGroupOwner(groupId, PreferenceUtil.getLocalNumber(this));
    if (!isCreate) {
      groupManagerRow.setVisibility(View.GONE);
      memberManagerRow.setVisibility(View.GONE);
    }
  }

  private void registerGroupReceiver() {
    IntentFilter intentFilter = new IntentFilter("BROADCAST_ACTION_GROUP_INFO_CHANGE");
    groupInfoReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // The id is compared with this screen's groupId, so broadcasts about other groups do
        // nothing.
        String gourpId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
        if (gourpId.equals(groupId)) {
          boolean isGroupMember = DatabaseFactory.getGroupDatabase(GroupPermissionsActivity.this)
                  .isManager(gourpId, PreferenceUtil.getLocalNumber(GroupPermissionsActivity.this));
          // Closes the screen once the database no longer lists the local number as a manager of
          // this group.
          if (!isGroupMember) {
            finish();
          }
        }
      }
    };
    LocalBroadcastManager.getInstance(this).registerReceiver(groupInfoReceiver, intentFilter);
  }

  /**
   * Non-managers get a toast and no request is sent. The requested state is the opposite of the
   * switch, so an unchecked switch becomes a request to ban.
   */
  public void onBannedBtnClick(View view) { // 群禁言
    if (!canManageGroup()) {
      ToastUtil.showToast(this, getString(R.string.no_group_permissions));
      return;
    }
    boolean banned = !bannedSwitch.isChecked();
    Optional<GroupRecord> optional = DatabaseFactory.getGroupDatabase(this).getGroup(groupId);
    if (optional.isPresent()) {
      groupRecord = optional.get();
    }
    setGroupBanned(banned);
  }

  public void onSetManagerBtnClick(View view) { // 管理权限

  }

  /**
   * Static accessors that the anonymous AsyncTasks below use to read the activity's fields.
   */
  private static String getGroupId(GroupPermissionsActivity groupPermissionsActivity) {
    return groupPermissionsActivity.groupId;
  }

  private static Switch getBannedSwitch(
          GroupPermissionsActivity groupPermissionsActivity) {
    return groupPermissionsActivity.bannedSwitch;
  }

  private static Switch getAddFriendSwitch(
          GroupPermissionsActivity groupPermissionsActivity) {
    return groupPermissionsActivity.addFriendSwitch;
  }

  private static Switch getMosaicSwitch(
          GroupPermissionsActivity groupPermissionsActivity) {
    return groupPermissionsActivity.mosaicSwitch;
  }

  @SuppressLint("StaticFieldLeak")
  private void setGroupBanned(final boolean isBanned) {
    // Shows a progress dialog that onPostExecute dismisses on both success and failure.
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, Boolean>() {

      // Filled only for recognised server errors; it stays empty for any other failure.
      private String errorMessage = "";

      @Override
      protected @Nullable
      Boolean doInBackground(Void... voids) {
        try {
          // The server call comes first, so if it throws, the local conversation and database are
          // left untouched.
          AccountManagerFactory.get(GroupPermissionsActivity.this)
              .setGroupBanned(getGroupId(GroupPermissionsActivity.this), isBanned);
          GroupDatabase groupDatabase = DatabaseFactory.getGroupDatabase(GroupPermissionsActivity.this);
          Recipient conversationRecipient = Recipient.from(GroupPermissionsActivity.this,
                  Address.fromSerialized(getGroupId(GroupPermissionsActivity.this)), true);
          // Clears the group conversation through ConversationCleaner before the new flag is
          // written to the database.
          ConversationCleaner.clear(GroupPermissionsActivity.this,
                  conversationRecipient, true, false);
          // Stored as 1 for banned and 0 otherwise, matching the == 1 check in loadGroupInfo.
          groupDatabase.setBanned(
              getGroupId(GroupPermissionsActivity.this), isBanned?1:0);
        } catch (TimeOutException e) {
          e.printStackTrace();
          errorMessage = getString(R.string.error_connection_timeout_exception);
          return false;
        } catch (PermissionDeniedException e) {
          e.printStackTrace();
          errorMessage = getString(R.string.permission_denied);
          return false;
        } catch (ServiceErrorException e) {
          e.printStackTrace();
          errorMessage =
              String.format(getString(R.string.error_service_error_exception), e.getMessage());
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
        return true;
      }

      @Override
      protected void onPostExecute(@Nullable Boolean isSuccess) {
        ProgressDialogUtil.dismiss();
        // On success the switch is flipped rather than set to isBanned. Because the request was
        // the opposite of the switch at tap time, the flip lands on the requested state. For
        // example, checked leads to a request for false, and success then unchecks the switch.
        if (isSuccess) {
          if (getBannedSwitch(GroupPermissionsActivity.this).isChecked()) {
            getBannedSwitch(GroupPermissionsActivity.this).setChecked(false);
          } else {
            getBannedSwitch(GroupPermissionsActivity.this).setChecked(true);
          }
        } else {
          if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtil.showToast(getBaseContext(), errorMessage);
          } else {
            ToastUtil.showToast(getBaseContext(), R.string.set_failed);
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void setAddFriendPermission(final boolean isBanned) {// 能否加好友
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, Boolean>() {

      private String errorMessage = "";

      @Override
      protected @Nullable
      Boolean doInBackground(Void... voids) {
        try {
          AccountManagerFactory.get(GroupPermissionsActivity.this)
              .setCanAddFriendInGroup(getGroupId(GroupPermissionsActivity.this), isBanned);
          DatabaseFactory.getGroupDatabase(GroupPermissionsActivity.this)
              .setCanAddFriend(getGroupId(GroupPermissionsActivity.this), isBanned ? 1 : 0);
        } catch (TimeOutException e) {
          e.printStackTrace();
          errorMessage = getString(R.string.error_connection_timeout_exception);
          return false;
        } catch (PermissionDeniedException e) {
          e.printStackTrace();
          errorMessage = getString(R.string.permission_denied);
          return false;
        } catch (ServiceErrorException e) {
          e.printStackTrace();
          errorMessage =
              String.format(getString(R.string.error_service_error_exception), e.getMessage());
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
        return true;
      }

      @Override
      protected void onPostExecute(@Nullable Boolean isSuccess) {
        ProgressDialogUtil.dismiss();
        if (isSuccess) {
          if (getAddFriendSwitch(GroupPermissionsActivity.this).isChecked()) {
            getAddFriendSwitch(GroupPermissionsActivity.this).setChecked(false);
          } else {
            getAddFriendSwitch(GroupPermissionsActivity.this).setChecked(true);
          }
        } else {
          if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtil.showToast(getBaseContext(), errorMessage);
          } else {
            ToastUtil.showToast(getBaseContext(), R.string.set_failed);
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void setMosaicPermission(final boolean isMosaic) {// 是否显示消息明文
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, Boolean>() {
      private String errorMessage = "";
      @Override
      protected @Nullable
      Boolean doInBackground(Void... voids) {
        try {
          ReqMosaic reqMosaic = new ReqMosaic(
              getGroupId(GroupPermissionsActivity.this), isMosaic);
          AccountManagerFactory.get(GroupPermissionsActivity.this).groupMosaic(reqMosaic);
          PreferenceUtil.setGroupMosaic(getBaseContext(),
              getGroupId(GroupPermissionsActivity.this), isMosaic);
        } catch (TimeOutException e) {
          e.printStackTrace();
          errorMessage = getString(R.string.error_connection_timeout_exception);
          return false;
        } catch (PermissionDeniedException e) {
          e.printStackTrace();
          errorMessage = getString(R.string.permission_denied);
          return false;
        } catch (AuthorizationFailedException e) {
          e.printStackTrace();
          errorMessage = getString(R.string.permission_denied);
          return false;
        } catch (ServiceErrorException e) {
          e.printStackTrace();
          errorMessage =
              String.format(getString(R.string.error_service_error_exception), e.getMessage());
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
        return true;
      }

      @Override
      protected void onPostExecute(@Nullable Boolean isSuccess) {
        ProgressDialogUtil.dismiss();
        // Flipped the same way as the other switches; by this point the preference already holds
        // isMosaic.
        if (isSuccess) {
          if (getMosaicSwitch(GroupPermissionsActivity.this).isChecked()) {
            getMosaicSwitch(GroupPermissionsActivity.this).setChecked(false);
          } else {
            getMosaicSwitch(GroupPermissionsActivity.this).setChecked(true);
          }
        } else {
          if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtil.showToast(getBaseContext(), errorMessage);
          } else {
            ToastUtil.showToast(getBaseContext(), R.string.set_failed);
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
  public void onEvent(EventMessage eventMessage) {
    // Events 1088 and 1089 reload the switches only when their data is a non-empty id equal to
    // this screen's groupId. Afterwards the case falls through to default, which only breaks.
    switch (eventMessage.getCode()) {
      case 1088:
      case 1089:
        String groupId = (String) eventMessage.getData();
        if (TextUtils.isEmpty(groupId) || !TextUtils.equals(this.groupId, groupId)) {
          break;
        }
        loadGroupInfo();
      default:
        break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.group_manager_row:
        Intent intent = new Intent(GroupPermissionsActivity.this,
                GroupManagerActivity.class);
        intent.putExtra("group_recipient", Address.fromSerialized(groupId));
        // Started for a result so that onActivityResult can forward RESULT_OK to this screen's
        // caller.
        startActivityForResult(intent, requestCode);
        break;
      case R.id.add_friend_row: // 能否加好友
        setAddFriendPermission(!addFriendSwitch.isChecked());
        break;
      case R.id.mosaic_row: // 是否显示消息明文
        setMosaicPermission(!mosaicSwitch.isChecked());
        break;
      case R.id.first_permission_row: // 第一权限
        if (firstPermissionSwitch.isChecked()) {
          firstPermissionSwitch.setChecked(false);
        }else {
          firstPermissionSwitch.setChecked(true);
        }
        break;
      case R.id.second_permission_row:// 第二权限
        if (secondPermissionSwitch.isChecked()) {
          secondPermissionSwitch.setChecked(false);
        }else {
          secondPermissionSwitch.setChecked(true);
        }
        break;
      case R.id.member_manager_row:
        Intent memberIntent = new Intent(GroupPermissionsActivity.this,
                MemberGroupSetUpActivity.class);
        memberIntent.putExtra("group_recipient", Address.fromSerialized(groupId));
        // Started without a result, so changes made there are not reported back through
        // onActivityResult.
        startActivity(memberIntent);
        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    boolean isChange = false;
    switch (resultCode) {
      case Activity.RESULT_OK:
        isChange = true;
    }
    if (requestCode == this.requestCode && isChange) {
      // Sets this activity's own result so that its caller learns that settings changed in
      // GroupManagerActivity.
      setResult(Activity.RESULT_OK);
    }
  }
}
