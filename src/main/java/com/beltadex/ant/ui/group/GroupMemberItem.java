/*
 * Renders one row of a group member list: bind fills the name, role badge, avatar and online label
 * from a Recipient and wires click and long-press to the adapter's listener. After binding the row
 * keeps listening for changes. A local broadcast can mark the member as the current user, EventBus
 * events with code 1086 for the bound group re-resolve the display name, and avatar changes from
 * the recipient listener redraw the picture. The receiver and the EventBus subscription are set up
 * in initViews and again on attach, and torn down on detach. The broadcast and event callbacks
 * read recipient, so bind must run before they fire.
 */
package com.beltadex.ant.ui.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.R;

import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.group.controllers.GroupMemberAdapter;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import ui.kit.base.res.layout.InflaterProvider;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.mms.ImageRequests;
import lib.app.core.ui.status.RecipientOnlineStatusListener;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.util.PreferenceUtil;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class GroupMemberItem extends RelativeLayout
    implements RecipientModifiedListener {

  public TextView         nameLabel;
  public TextView         roleLabel;
  public LinearLayout     container;
  public TextView         subtitleLabel;
  public AvatarImageView  avatarView;
  public TextView         onlineStatusLabel;
  /**
   * Image loader handed to the avatar view; only the third constructor sets it, so rows built by
   * the other two pass null.
   */
  public ImageRequests    viewHelper;
  public InflaterProvider layoutHelper;
  public Recipient        recipient;
  public Context          context;
  public RecipientOnlineStatusListener onlineStatusListener;
  /**
   * Address id of the bound member, compared against the local number and against incoming avatar
   * updates.
   */
  public String recipientAddress;
  /**
   * Holds the group id passed to bind, not a member id; the EventBus handler matches event data
   * against it.
   */
  public String recipientId;
  /**
   * A new instance is created on every registerOnlineReceiver call; the field keeps only the
   * latest one, which is the one detach unregisters.
   */
  public BroadcastReceiver onlineReceiver;

  public GroupMemberItem(Context context) {
    super(context);

    this.context = context;
    initViews();
  }

  public GroupMemberItem(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    initViews();
  }

  public GroupMemberItem(Context context, ImageRequests viewHelper) {
    super(context);

    this.context    = context;
    this.viewHelper = viewHelper;
    initViews();
  }

  private void refreshAvatar(Recipient recipient) {
    avatarView.setAvatar(viewHelper, recipient, true);
  }

  public void clearOnlineStatusListener() {
    onlineStatusListener = null;
  }

  /**
   * Inflates the row layout into this view itself, so the findViewById lookups must come after
   * inflation. Every constructor calls this, so EventBus and the broadcast receiver are registered
   * as soon as the row exists, before it is attached.
   */
  public final void initViews() {
    layoutHelper = InflaterProvider.from(getContext());
    layoutHelper.getInflater().inflate(
        R.layout.item_group_member,
        this);
    EventBusUtils.register(this);

    this.nameLabel = (TextView) findViewById(R.id.title);
    this.roleLabel = (TextView) findViewById(R.id.tv_role_label);
    this.container = (LinearLayout) findViewById(R.id.linear_item_container);
    this.subtitleLabel = (TextView) findViewById(R.id.ConversationListItem_subject);
    this.avatarView = (AvatarImageView) findViewById(R.id.list_item_profile_picture);
    this.onlineStatusLabel = (TextView) findViewById(R.id.ConversationListItem_online_status);

    registerOnlineReceiver();
  }

  public CharSequence getDisplayMemberName() {
    return this.nameLabel.getText();
  }
  
  public void registerOnlineReceiver() {
    IntentFilter reFilter = new IntentFilter();
    reFilter.addAction("BROADCAST_ACTION_SHOW_ONLINE");
    onlineReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LogUtil.info(GroupMemberItem.class.getSimpleName(), "regiestBroadcastReciver intent:" + intent.getAction());
        if ("BROADCAST_ACTION_SHOW_ONLINE".equals(intent.getAction())) {
          String userId = intent.getStringExtra("USER_ID");
          // Group recipients are skipped; for a single member the label switches to the self text
          // only when USER_ID equals the bound address id, e.g. USER_ID "abc" on a row bound to
          // "abc".
          if (!recipient.isGroupRecipient()) {
            if (TextUtils.equals(recipient.getAddress().getId(), userId)) {
              GroupMemberItem.this.onlineStatusLabel.setText(R.string.online_status_self);
              GroupMemberItem.this.onlineStatusLabel.setTextColor(ThemeColors.getInstance().getColor(
                      R.color.online_status_self_color));
            }
          }
        }
      }
    };
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(onlineReceiver, reFilter);
  }
  
  /**
   * Stores the member address and group id used by later callbacks, then sets the name, role
   * badge, online label, avatar and click handlers; position is not read here.
   */
  public void bind(Recipient recipient, GroupMemberAdapter.GroupMemberListener listener, int position, String groupId) {
    this.recipient = recipient;
    recipientAddress = recipient.getAddress().getId();
    recipientId = groupId;
    // The group's address is used for the nickname lookup only when groupId resolves to a group
    // recipient; otherwise an empty string is passed.
    Recipient groupRecipient = Recipient.from(getContext(), Address.fromSerialized(groupId), false);
    String groupAddress = "";
    if (groupRecipient != null && groupRecipient.isGroupRecipient()) {
      groupAddress = groupRecipient.getAddress().getId();
    }
    String xremark = DatabaseFactory.getGroupMemberDatabase(getContext())
            .getMemberNickname(recipient.getAddress().getId(), groupAddress);
    // Name precedence is the recipient's remarks, then the nickname stored for this member in this
    // group, then the profile name. E.g. no remarks and nickname "Ann" gives "Ann"; no remarks and
    // no nickname falls back to the profile name.
    if (TextUtils.isEmpty(recipient.getRemarks())) {
      if (TextUtils.isEmpty(xremark)) {
        xremark = recipient.getProfileName();
      }
    } else {
      xremark = recipient.getRemarks();
    }
    nameLabel.setText(xremark);

    // Creator is checked before manager, so a member with both flags shows the owner badge; plain
    // members hide the badge with GONE so it takes no space.
    if (recipient.group_creator) {
      roleLabel.setText(R.string.group_role_owner);
      roleLabel.setVisibility(View.VISIBLE);
      roleLabel.setTextColor(ThemeColors.getInstance().getColor(
              R.color.record_text_incoming));
    } else if (recipient.group_manager) {
      roleLabel.setText(R.string.group_role_manager);
      roleLabel.setVisibility(View.VISIBLE);
      roleLabel.setTextColor(ThemeColors.getInstance().getColor(
              R.color.record_text_incoming));
    } else {
      roleLabel.setVisibility(View.GONE);
      roleLabel.setTextColor(ThemeColors.getInstance().getColor(
          R.color.record_text_incoming));
    }

    // Registers this row for avatar updates through onModifyAvatar; onDetachedFromWindow removes
    // it.
    recipient.addListener(this);
    updateOnlineStatus();

    avatarView.setAvatar(viewHelper, recipient);

    // With a null listener no handlers are set here, so any handlers set by an earlier bind of
    // this view remain.
    if (listener != null) {
      setOnClickListener(v -> listener.onMemberSelected(recipient));

      String currentUserId = PreferenceUtil.getLocalNumber(getContext());
      // Long press is offered for other members when the current user may manage them, or when they invited the member.
      if (!TextUtils.equals(currentUserId, recipientAddress) &&
              (GroupMemberViewHelper.isCreatorOf(groupId, currentUserId) ||
                      GroupMemberViewHelper.isManagerOf(groupId, currentUserId) && (!recipient.group_creator && !recipient.group_manager))
              || recipient.getInviteNumber().equals(currentUserId)
              && ((!recipient.group_creator && !recipient.group_manager)
              || GroupMemberViewHelper.isManagerOf(groupId, currentUserId))) {
        // Copy of the resolved name captured by the lambda and passed to onMemberAction for the
        // dialog.
        String fxremark = xremark;
        setOnLongClickListener(v -> {
          listener.onMemberAction(recipient, fxremark);
          return true;
        });
      } else {
        setOnLongClickListener(null);
      }
    }
  }
  
  /**
   * Three cases: the row is the current user, the recipient has a status, or there is no status
   * and the label is hidden.
   */
  @SuppressLint("StringFormatInvalid")
  public void updateOnlineStatus() {
    if (TextUtils.equals(PreferenceUtil.getLocalNumber(context), recipientAddress)) {
      onlineStatusLabel.setVisibility(VISIBLE);
      onlineStatusLabel.setText(R.string.online_status_self);
      onlineStatusLabel.setTextColor(ThemeColors.getInstance().getColor(
              R.color.online_status_self_color));
    } else if (recipient.getOnlineStatus() != null) {
      onlineStatusLabel.setVisibility(VISIBLE);
      String address = recipientAddress;
      // The status is formatted as hidden when the member is blocked, marked hidden, or not marked
      // visible in the online status table; the returned pair holds the text and a flag that picks
      // the highlight colour.
      Pair<String, Boolean> statusPair = OnlineStatusFormatter.format(context, recipient.isBlocked() ||
              DatabaseFactory.getOnlineStatusDatabase(context).isHidden(address) || !DatabaseFactory.getOnlineStatusDatabase(context).isVisible(address), recipient.getOnlineStatus());
      onlineStatusLabel.setTextColor(ThemeColors.getInstance().getColor(statusPair.second ? R.color.member_tag_text_selected : R.color.record_text_incoming));
      onlineStatusLabel.setText(statusPair.first);
    } else {
      onlineStatusLabel.setVisibility(GONE);
    }

  }
  
  public void setOnRecipientOnlineStatusChangedListener(RecipientOnlineStatusListener listener) {
    onlineStatusListener = listener;
  }
  
  @Override
  public void onModified(final Recipient recipient) {
  }
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    EventBusUtils.register(this);
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onlineReceiver);
    registerOnlineReceiver();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // recipient is null if the row is detached before any bind.
    if (recipient != null) {
      recipient.removeListener(this);
    }

    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onlineReceiver);
    EventBusUtils.unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDetailChangedEvent(EventMessage event) {
    // Only events with code 1086 whose data equals the bound group id apply; the name is
    // re-resolved with the same precedence as in bind.
    if (event.getCode() == 1086) {
      String userId = (String) event.getData();
      if (TextUtils.equals(userId, recipientId)) {
        Recipient groupRecipient = Recipient.from(getContext(), Address.fromSerialized(recipientId), false);
        String groupAddress = "";
        if (groupRecipient != null && groupRecipient.isGroupRecipient()) {
          groupAddress = groupRecipient.getAddress().getId();
        }
        String xremark = DatabaseFactory.getGroupMemberDatabase(getContext()).getMemberNickname(recipient.getAddress().getId(), groupAddress);
        if (TextUtils.isEmpty(recipient.getRemarks())) {
          if (TextUtils.isEmpty(xremark)) {
            nameLabel.setText(recipient.getProfileName());
          } else {
            nameLabel.setText(xremark);
          }
        } else {
          nameLabel.setText(recipient.getRemarks());
        }
      }
    }
  }

  @Override
  public void onModifyAvatar(Recipient recipient) {
    // Only updates for the bound member's address apply; the cast requires an Activity context,
    // and runOnUiThread makes the redraw run on the main thread whatever thread delivers the
    // update.
    if (this.recipient != null && recipient.getAddress().getId().equals(recipientAddress)) {
      ((Activity)getContext()).runOnUiThread(() -> refreshAvatar(recipient));
    }
  }
}
