/*
 * Shows call history in two tabbed lists: every call in the first, and only missed calls in the
 * second. One background query reads the call record store and merges consecutive rows with the
 * same peer and call type into single entries that keep all their row ids. The results fill both
 * adapters. The edit button puts the visible list into selection mode and opens an action popup,
 * and confirming its delete dialog removes every row behind the selected entries. Lists reload on
 * view setup, 500 ms after a friend-data local broadcast, and on event bus code 1060.
 */
package com.beltadex.ant.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.components.AnimatingToggle;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.friends.SelectSingleFriendActivity;
import com.beltadex.ant.ui.home.adapters.CallRecordAdapter;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.SelectTabView;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import ui.kit.base.res.layout.InflaterProvider;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import app.messaging.core.popup.ActionPopup;
import lib.im.app.database.CallRecordDao;
import app.shared.core.database.model.CallRecord;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import app.shared.core.util.CallUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallRecordFragment extends BaseFragment implements View.OnClickListener, CallRecordAdapter.SelectionListener {

  private final int requestCode = 142;

  /**
   * Inflater provider built from the home activity. It inflates this layout, is shared with both
   * adapters and is destroyed in onDestroyView.
   */
  private InflaterProvider skinObserver;
  /**
   * Tab selection decides which list, adapter and empty state are active: fTab pairs with
   * fList/fAdapter (all calls) and sTab with sList/sAdapter (missed calls).
   */
  private SelectTabView fTab;
  private SelectTabView sTab;
  private RecyclerView fList;
  private RecyclerView sList;

  private CallRecordAdapter fAdapter;
  private CallRecordAdapter sAdapter;

  /**
   * fToggle swaps between fEdit and fNew, and sToggle swaps between callButton and searchButton.
   * Together they show either the normal header or the edit-mode header.
   */
  private AnimatingToggle fToggle;
  private AnimatingToggle sToggle;

  private View fEdit;
  private View fNew;

  private View searchButton;
  private View callButton;

  private View emptyView;

  /**
   * Created lazily on the first showPopup and then reused for later edit sessions.
   */
  private ActionPopup actionPopup;

  /**
   * Kept in a field so onDestroy can unregister the same instance.
   */
  private BroadcastReceiver friendDataReceiver;

private ImmersiveTitleBar titleBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflater comes from the static home activity instance, so the layout is inflated through
    // the provider rather than the passed inflater.
    skinObserver = InflaterProvider.from(AntHomeActivity.instance);
    View view = skinObserver.getInflater().inflate(R.layout.fragment_call_record, container, false);
    AntHomeActivity.getLifecycleHelper().attach(skinObserver);
    titleBar = view.findViewById(R.id.call_record_titlebar);
    AntHomeActivity.getLifecycleHelper().attach(titleBar);
    return view;
  }

  @Override
  public void initViews() {
    super.initViews();
    View root = getView();
    // Returns before any registration if the view was not created, so nothing is left registered.
    if (null == root) {
      return;
    }

    // Registers this fragment for onNotifyActionEvent on the event bus, and onDestroy unregisters
    // it.
    EventBusUtils.register(this);

    fTab = root.findViewById(R.id.tab_first);
    sTab = root.findViewById(R.id.tab_second);
    fList = root.findViewById(R.id.rv_list_first);
    sList = root.findViewById(R.id.rv_list_second);
    fToggle = root.findViewById(R.id.first_button_toggle);
    sToggle = root.findViewById(R.id.second_button_toggle);
    fEdit = root.findViewById(R.id.header_edit);
    fNew = root.findViewById(R.id.header_new);
    searchButton = root.findViewById(R.id.header_search);
    callButton = root.findViewById(R.id.bottom_call_btn);
    emptyView = root.findViewById(R.id.empty);

    fTab.setOnClickListener(this);
    sTab.setOnClickListener(this);
    fEdit.setOnClickListener(this);
    fNew.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    callButton.setOnClickListener(this);

    // Starts out of edit mode, with edit and call buttons showing.
    fToggle.display(fEdit);
    sToggle.display(callButton);

    // Assumes the host activity is a BaseActionBarActivity, and both adapters format with its
    // current locale.
    Locale locale = ((BaseActionBarActivity) getActivity()).getDynamicLanguage().getCurrentLocale();
    fAdapter = new CallRecordAdapter(getContext(), locale, fList, skinObserver);
    sAdapter = new CallRecordAdapter(getContext(), locale, sList, skinObserver);
    fAdapter.setSelectionListener(this);
    sAdapter.setSelectionListener(this);

    registerFriendDataReceiver();

    reloadAsync();
  }

  /**
   * Shows only the list of the selected tab. The single empty view and edit button are shared by
   * both tabs, so editing is enabled only when the visible list has items.
   */
  private void updateEmptyState() {
    if (fTab.isSelected()) {
      fList.setVisibility(View.VISIBLE);
      sList.setVisibility(View.GONE);
      if (CollectionUtils.isEmpty(fAdapter.getItems())) {
        fEdit.setEnabled(false);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        fEdit.setEnabled(true);
        emptyView.setVisibility(View.GONE);
      }
    } else {
      fList.setVisibility(View.GONE);
      sList.setVisibility(View.VISIBLE);
      if (CollectionUtils.isEmpty(sAdapter.getItems())) {
        fEdit.setEnabled(false);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        fEdit.setEnabled(true);
        emptyView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (null != skinObserver) {
      skinObserver.destroy();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.error("testcallrecord", "destroy->" + titleBar);
    // Without a context the receiver and event bus registration are left as they are.
    if (getContext() == null) {
      return;
    }
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(friendDataReceiver);
    EventBusUtils.unregister(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tab_first:
        // Tapping the already selected tab does nothing.
        if (fTab.isSelected()) return;
        fTab.setSelected(true);
        sTab.setSelected(false);
        fList.setVisibility(View.VISIBLE);
        sList.setVisibility(View.GONE);
        // Leaving the second tab ends its edit mode, so no hidden selection survives the switch,
        // and the header returns to its normal buttons.
        sAdapter.exitEditMode();
        dismissPopup();
        fToggle.display(fEdit);
        sToggle.display(callButton);
        updateEmptyState();
        break;
      case R.id.tab_second:
        if (sTab.isSelected()) return;
        fTab.setSelected(false);
        sTab.setSelected(true);
        fList.setVisibility(View.GONE);
        sList.setVisibility(View.VISIBLE);
        fAdapter.exitEditMode();
        dismissPopup();
        fToggle.display(fEdit);
        sToggle.display(callButton);
        updateEmptyState();
        break;
      // Edit mode replaces edit and call with fNew and searchButton. The popup is created before
      // the adapter enters edit mode, so selection callbacks find it.
      case R.id.header_edit:
        fToggle.display(fNew);
        sToggle.display(searchButton);
        showPopup();
        if (fTab.isSelected()) {
          fAdapter.enterEditMode();
        } else {
          sAdapter.enterEditMode();
        }
        break;
      case R.id.header_new:
        // In edit mode this button leaves edit mode without reloading.
        refreshList();
        break;
      case R.id.header_search:
        // In edit mode the search button toggles select-all on the visible list.
        if (fTab.isSelected()) {
          fAdapter.toggleSelectAll();
        } else {
          sAdapter.toggleSelectAll();
        }
        break;
      case R.id.bottom_call_btn:
        new SelectSingleFriendActivity.Launcher()
            .withTitle(R.string.call_record_friend_select_title)
            .withCallback(new SelectSingleFriendActivity.SelectionCallback() {
              @Override
              public boolean onFriendsPicked(Activity activity, List<Recipient> recipients) {
                // An empty pick just closes the picker with no call.
                if (recipients.isEmpty()) {
                  return true;
                }
                // Only the first picked recipient is called.
                CallUtils.startCall(getActivity(), recipients.get(0), 0);
                return true;
              }
            })
            .start(this);
        break;
    }
  }

  @Override
  public void onSelectionChanged(int selectionSize) {
    // Shows the adapter's current selection count in the popup.
    actionPopup.setSelectedCount(selectionSize);
  }

  /**
   * Returns the header to normal mode, closes the popup and ends edit mode on the visible list
   * only. It does not re-query the store.
   */
  private void refreshList() {
    fToggle.display(fEdit);
    sToggle.display(callButton);
    dismissPopup();
    if (fTab.isSelected()) {
      fAdapter.exitEditMode();
    } else {
      sAdapter.exitEditMode();
    }
  }

  private void showPopup() {
    if (null == actionPopup) {
      actionPopup = new ActionPopup(getContext());
      actionPopup.setOnClickListener(this::onPopupClick);
    }
    // The popup is always anchored to the first list, even when the second tab is showing.
    actionPopup.showAsDropDown(fList);
  }

  private void dismissPopup() {
    if (null != actionPopup) {
      actionPopup.dismiss();
    }
  }

  private void onPopupClick(View v) {
    showDeleteDialog();
  }

  private void showDeleteDialog() {
    if (getContext() == null) {
      return;
    }
    final ConfirmDialog dialog = new ConfirmDialog(getContext(), getResources().getString(R.string.chat_delete_title), getResources().getString(
        R.string.chat_delete_message), getResources().getString(R.string.app_sure), getResources().getString(R.string.app_cancel));
    dialog.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.common_dialog_bg_color));
    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

      @Override
      public void onCancel() {

      }

      @Override
      public void onConfirm() {
        // Deletes from whichever tab is visible.
        List<CallRecord> recordList = fTab.isSelected() ? fAdapter.getSelectedItems() : sAdapter.getSelectedItems();
        for (CallRecord callRecord : recordList) {
          // A merged entry stands for several rows, so each of its ids is deleted. For example,
          // three back-to-back calls shown as one entry cause three deletes.
          for (Long idList : callRecord.getMergedIds()) {
            DatabaseFactory.getCallRecordDao(getContext()).delete(idList);
          }
        }
        refreshList();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  private void registerFriendDataReceiver() {
    IntentFilter filter = new IntentFilter("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
    friendDataReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Waits 500 ms, then reloads on the thread that received the broadcast.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            reloadAsync();
          }
        }, 500);
      }
    };
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(friendDataReceiver, filter);
  }

  /**
   * Walks the cursor in store order and groups runs of rows. For rows A-voice, A-voice, B-voice,
   * A-voice it yields three entries: [A with 2 ids], [B], [A]. Only neighbouring rows merge.
   */
  private List<CallRecord> queryCallRecords() {
    List<CallRecord> list = new ArrayList<CallRecord>();
    CallRecordDao callRecordDao = DatabaseFactory.getCallRecordDao(getContext());
    Cursor cursor = null;
    try {
      cursor = callRecordDao.getCallRecordCursor();
      while (cursor != null && cursor.moveToNext()) {
        List<Long> ids = new ArrayList<>();
        // The first row of each run is the entry that is displayed; later matching rows only add
        // their ids.
        CallRecord callRecord = new CallRecord(getContext(), callRecordDao.readerFor(cursor).getCurrent());
        ids.add(callRecord.getId());
        // Merge consecutive rows with the same peer and call type into one entry
        while (cursor.moveToNext()) {
          CallRecord otheCallRecord = new CallRecord(getContext(), callRecordDao.readerFor(cursor).getCurrent());
          if (otheCallRecord.getPeer().equals(callRecord.getPeer()) && otheCallRecord.getCallType() == callRecord.getCallType()) {
            ids.add(otheCallRecord.getId());
          } else {
            // Steps back so the outer loop's moveToNext lands on the non-matching row and starts a
            // new group with it. If the inner loop runs off the end instead, the outer moveToNext
            // returns false and the walk ends.
            cursor.moveToPrevious();
            break;
          }
        }
        callRecord.setMergedIds(ids);
        list.add(callRecord);
      }
    } finally {
      // The cursor is closed even if reading a row throws.
      if (null != cursor) cursor.close();
    }
    return list;
  }

  /**
   * Queries on the thread pool and applies results on the main thread.
   */
  @SuppressLint("StaticFieldLeak")
  private void reloadAsync() {
    new AsyncTask<Void, Void, List<CallRecord>>() {

      @Override
      protected List<CallRecord> doInBackground(Void... voids) {
        try {
          return queryCallRecords();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(List<CallRecord> items) {
        if (items == null) {
          return;
        }
        fAdapter.setItems(items);
        List<CallRecord> missedCalls = new ArrayList<>();
        // Missed calls are filtered from the already merged entries, so missed entries keep their
        // merged ids for deletion.
        for (CallRecord item : items) {
          if (item.isMissed()) missedCalls.add(item);
        }
        sAdapter.setItems(missedCalls);
        updateEmptyState();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNotifyActionEvent(EventMessage event) {
    switch (event.getCode()) {
      // Only code 1060 triggers a reload, and other codes are ignored.
      case 1060:
        reloadAsync();
        break;
      default:
        break;
    }

  }

}
