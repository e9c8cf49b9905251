/*
 * Shows the members of one group in a RecyclerView and handles actions on them. onCreate reads the
 * group address from the intent, builds the adapter over the shared members list, then subscribes
 * to the helper's member stream, which refills that list and pushes it to the adapter.
 * Group-setting broadcasts and GroupDetailChangeEvent both trigger a reload and recompute whether
 * the add-member header shows. Tapping a member opens its profile; long-pressing opens a
 * MemberActionDialog whose MemberActionCallback runs a role change and reports back through
 * refreshMembers.
 */
package com.beltadex.ant.ui.group;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.events.GroupDetailChangeEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.controllers.GroupMemberAdapter;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.database.DatabaseFactory;
import lib.app.core.ui.dialog.MemberActionDialog;
import lib.app.core.ui.status.RecipientOnlineStatusListener;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class GroupMembersActivity extends PassphraseRequiredActionBarActivity
    implements GroupMemberAdapter.GroupMemberListener {

  public GroupMemberAdapter adapter;
  public Address groupAddress;
  public GroupMemberViewHelper viewHelper;
  public RecyclerView recyclerView;
  /**
   * The same list instance the adapter holds; updates clear and refill it instead of replacing it.
   */
  public List<Recipient> members = new ArrayList<>();
  public Disposable disposable;
  public DisposableSubscriber<List<Recipient>> membersSubscription;
  /**
   * Set by MemberActionCallback to the latest role-change subscriber so onDestroy can dispose it.
   */
  public DisposableSubscriber<?> refreshSubscription;
  public BroadcastReceiver settingChangeReceiver;

  @Override
  public void onPreCreate() {
  }

  @SuppressLint("CheckResult")
  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    // groupAddress must be read before initRecyclerView, which calls groupAddress.getId().
    setContentView(R.layout.activity_group_members);
    groupAddress = getIntent().getParcelableExtra("group_recipient");

    initRecyclerView();

    this.manager = AccountManagerFactory.get(getApplicationContext());
    this.viewHelper = new GroupMemberViewHelper();
    // Each emission replaces the whole member list, then rebinds the adapter.
    viewHelper.loadGroupMembers(this, groupAddress)
            .subscribe(membersSubscription = new ResultObserver<List<Recipient>>() {
      @Override public void onNext(List<Recipient> messageRecords) {
        members.clear();
        members.addAll(messageRecords);
        refreshMembers();
      }
    });
    // Lets the helper receive this activity's lifecycle callbacks.
    getLifecycle().addObserver(viewHelper);
    EventBusUtils.register(this);

    // Both actions share one receiver, and either one reloads members and re-evaluates the header.
    IntentFilter settingChangeReceiverFilter = new IntentFilter("ACTION_GROUP_SETTING_CHANGE");
    settingChangeReceiverFilter.addAction("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT");
    settingChangeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (viewHelper != null) {
          disposeDisposable();
          viewHelper.loadMembersAsync(GroupMembersActivity.this, true);
          // The header shows only when the current user is a manager of this group.
          adapter.setShowHeader(GroupMemberViewHelper.isCurrentUserManager(groupAddress.getId()));
        }
      }
    };
    LocalBroadcastManager.getInstance(this).registerReceiver(settingChangeReceiver, settingChangeReceiverFilter);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    viewHelper.onActivityResult(this, requestCode, resultCode, intent);
  }

  @Override public void onHeaderClicked() {
    // Hides the header when the helper does not open member selection.
    if (!viewHelper.openMemberSelection(this)) {
      adapter.setShowHeader(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDetailChangedEvent(GroupDetailChangeEvent event) {
    if (viewHelper != null) {
      disposeDisposable();
      viewHelper.loadMembersAsync(this, true);
      adapter.setShowHeader(GroupMemberViewHelper.isCurrentUserManager(groupAddress.getId()));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-evaluated on every resume, so a role change made on another screen is reflected here.
    adapter.setShowHeader(GroupMemberViewHelper.isCurrentUserManager(groupAddress.getId()));
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onDestroy() {
    // Listeners and subscriptions are released before super.onDestroy; disposeDisposable does
    // nothing when disposable is null.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(settingChangeReceiver);
    EventBusUtils.unregister(this);
    if (membersSubscription != null && !membersSubscription.isDisposed()) {
      membersSubscription.dispose();
    }
    if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
      refreshSubscription.dispose();
    }
    super.onDestroy();
    disposeDisposable();
  }

  @Override public void onMemberSelected(Recipient recipient) {
    viewHelper.openMemberProfile(this, recipient);
  }

  @Override public void onMemberAction(Recipient memberRecipient, String remarks) {
    MemberActionDialog memberActionDialog = new MemberActionDialog(this);
    // setCreator reflects whether the current user created the group; setManager reflects whether
    // the long-pressed member is a manager, read from the group database.
    memberActionDialog.setCreator(GroupMemberViewHelper.isCreatorOf(groupAddress.getId(), PreferenceUtil.getLocalNumber(getApplicationContext())));
    memberActionDialog.setManager(DatabaseFactory.getGroupDatabase(getApplicationContext()).isManager(viewHelper.groupAddress.getId(),
            memberRecipient.getAddress().getId()));
    // The callback keeps this activity, the member and the resolved name for the role change or
    // removal.
    memberActionDialog.setListener(new MemberActionCallback(this, memberRecipient, remarks));
    memberActionDialog.show();
  }

  public final void disposeDisposable() {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  public final void initRecyclerView() {
    recyclerView = findViewById(R.id.group_members_list);
    adapter = new GroupMemberAdapter(this);
    adapter.setListener(this);
    adapter.setQuery(groupAddress.getId());
    adapter.setOnRecipientOnlineStatusChangedListener(new RecipientOnlineStatusListener() {

    });
    adapter.setRecipients(members);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    final Paint paint = new Paint();
    paint.setColor(ThemeColors.getInstance().getColor(
            R.color.title_bar_divider));
    final int verticalPadding = DensityUtil2.dpToPx(20);
    final int dividerStart = DensityUtil2.dpToPx(72);
    final float dividerHeight = getResources().getDimension(R.dimen.group_members_divider_height);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void onDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
          View view = recyclerView.getChildAt(i);
          Object tag = view.getTag(R.id.load_more);
          // Rows tagged true under load_more get no divider; a row without that tag counts as a
          // normal row.
          if (!(tag instanceof Boolean) || !(Boolean)tag) {
            // This skips the last adapter item, not the last attached child on screen.
            if (recyclerView.getChildAdapterPosition(view) < state.getItemCount() - 1) {
              // Draws a strip dividerHeight tall along the row's bottom edge, from 72dp to the
              // list's right edge; e.g. a bottom of 200px with a 1px height gives a rect from y
              // 199 to 200.
              float bottom = view.getBottom() - dividerHeight;
              c.drawRect(dividerStart, bottom, recyclerView.getWidth(), view.getBottom(), paint);
            }
          }
        }
      }

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Object tag = view.getTag(R.id.load_more);
        // Load-more rows get 20dp of space above and below; other rows get no extra offset.
        if (tag instanceof Boolean && (Boolean) tag)
          outRect.set(0, verticalPadding, 0, verticalPadding);
      }
    });
  }

  /**
   * Hands the list to the adapter again so rows rebind, e.g. after a role flag changes on a
   * member.
   */
  public final void refreshMembers() {
    adapter.setRecipients(members);
  }

}
