/*
 * Shows the user's groups in a GroupListPanel placed inside the layout_content frame. A header row
 * opens an encryption-type dialog and then starts group creation with the chosen type, and tapping
 * a group opens its chat. A local broadcast receiver refreshes the list on data-change and
 * dissolve events; it is registered in onCreate and unregistered in onDestroy. goSearch lays a
 * SearchPopup over the list in searchContainer, and the back key closes that overlay before it
 * leaves the screen.
 */
package com.beltadex.ant.ui.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.share.ForwardMessage;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.database.DatabaseFactory;
import app.common.core.database.GroupDatabase;
import app.module.core.search.SearchPopup;
import app.module.core.search.model.SearchCallback;
import app.module.core.search.model.SearchConfig;
import app.module.core.search.model.SearchResult;
import skin.SkinManager;
import com.beltadex.ant.util.DebugFlags;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.OnlineStatusFormatter;
import app.module.core.view.dialog.EncryptTypeDialog;
import app.module.core.view.group.GroupListPanel;

import java.util.ArrayList;
import java.util.List;

public class MyGroupListActivity extends PassphraseRequiredActionBarActivity {

  /**
   * Hidden until goSearch adds the popup's view; the popup's onClose hides it again.
   */
  public FrameLayout searchContainer;
  /**
   * Created in onCreate and released in onDestroy; the receiver checks it for null before
   * refreshing.
   */
  public GroupListPanel groupListAdapter;

  public GroupDatabase themeHelper;

  /**
   * Non-null only while the search overlay is open; onBackPressed and onClose depend on this.
   */
  public SearchPopup searchPopup;
  //待转发的消息
  public       List<ForwardMessage>            forwardMessages = new ArrayList<>();
  public       ImmersiveTitleBar               titleBar;
  public BroadcastReceiver dataChangeReceiver;

  /**
   * Both actions feed one receiver, and each event triggers refresh(true), unlike the first load,
   * which uses refresh(false).
   */
  public final void registerDataChangeReceiver() {
    IntentFilter filter = new IntentFilter("BROARCAST_ACTION_MY_GROUP_DATA_CHANGE");
    filter.addAction("BROARCAST_ACTION_DISSOLVE");
    dataChangeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (groupListAdapter != null) {
          groupListAdapter.refresh(true);
        }
      }
    };
    LocalBroadcastManager.getInstance(MyGroupListActivity.this).registerReceiver(dataChangeReceiver, filter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    setContentView(R.layout.activity_my_group_list);
    themeHelper = DatabaseFactory.getGroupDatabase(this);
    searchContainer = findViewById(R.id.search_container);
    groupListAdapter = new GroupListPanel(this);
    FrameLayout root = findViewById(R.id.layout_content);
    root.addView(groupListAdapter.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    titleBar = findViewById(R.id.title_action);

    // Only the item tagged with position 0 gets this 20dp gap below it; every other item keeps
    // zero offsets.
    final int itemSpacing = DensityUtil2.dpToPx(20);

    groupListAdapter.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The instanceof test runs first, so a view with no Integer tag gets no offset and the
        // cast never unboxes null.
        if (view.getTag(R.id.tag_item_position) instanceof Integer && (int)view.getTag(R.id.tag_item_position) == 0) {
          outRect.set(0, 0, 0, itemSpacing);
        }
      }
    });


    registerDataChangeReceiver();

    // The view is inflated without a parent, so its layout params are set explicitly below: full
    // screen width by 44dp.
    View createGroupView = getDynamicThemeHandler().getCurrentTheme().getLayoutInflater().inflate(R.layout.adapter_create_group_item, null);
    ((TextView)createGroupView.findViewById(R.id.tv_title)).setText(R.string.MyGroupListActivity_ClickHereToCreateANewGroup);
    createGroupView.setOnClickListener(v-> {
      EncryptTypeDialog selectDialog = new EncryptTypeDialog(this);
      selectDialog.setOnClickEncryptedListener(new EncryptTypeDialog.OnClickEncryptedListener() {
        @Override
        public void onClickEncrypted(int encryptType) {
          // Passes an empty list of members to the creation screen, together with the type picked
          // in the dialog.
          NewCreateGroupActivity.launch(MyGroupListActivity.this, encryptType, new ArrayList<>());
        }
      });
      selectDialog.show();
    });
    createGroupView.setLayoutParams(new ViewGroup.LayoutParams(DebugFlags.screenWidth, DensityUtil2.dpToPx(44)));
    groupListAdapter.setHeaderView(createGroupView);

    groupListAdapter.setOnRecipientClickListener(new SkinManager() {
      @Override
      public void onItemClick(Recipient recipient) {
        OnlineStatusFormatter.openChat(MyGroupListActivity.this, recipient);
      }

      @Override
      public void onItemLongClick(Recipient recipient) {

      }
    });

    // The first load waits for the panel's first layout pass; the listener removes itself, so this
    // load runs once.
    groupListAdapter.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        groupListAdapter.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        groupListAdapter.refresh(false);
      }
    });



  }

  public void goSearch(View view) {
    // Single selection only; search queries are answered locally from the panel's own data through
    // groupListAdapter.search.
    searchPopup = new SearchPopup(MyGroupListActivity.this, new SearchConfig().setSearchType(8).setMultiSelect(false).setCallback(new SearchCallback() {
      @Override
      public void onClose() {
        // Clearing the field here makes the next back press leave the activity instead of calling
        // dismiss.
        searchPopup = null;
        searchContainer.setVisibility(View.GONE);
      }

      @Override
      public SearchResult search(String query, int chatType) {
        return new SearchResult(query, groupListAdapter.search(query));
      }

      @Override
      public void onRecipientClick(Recipient recipient) {
        OnlineStatusFormatter.openChat(MyGroupListActivity.this, recipient);
      }
    }));
    // The overlay is sized from the content root's measured width and height at the moment search
    // opens.
    searchContainer.addView(searchPopup.getView(), new FrameLayout.LayoutParams(getContentRootLayout().getMeasuredWidth(), getContentRootLayout().getMeasuredHeight()));
    searchContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void onBackPressed() {
    if (searchPopup != null) {
      searchPopup.dismiss();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (groupListAdapter != null) {
      groupListAdapter.destroy();
    }
    // Pairs with the registration in onCreate, so the receiver no longer refreshes a destroyed
    // panel.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(dataChangeReceiver);
  }
}
