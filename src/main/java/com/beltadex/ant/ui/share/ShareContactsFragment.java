/*
 * Shows the user's friends as an alphabetised list for picking a share target and reports the pick
 * to the host activity. onCreateView builds the list, the letter side bar and the adapter, and
 * registers a local broadcast receiver that feeds search text into the adapter's filter.
 * loadFriendList reads friends from the recipient database, tags each with an initial, sorts them,
 * and passes them to the adapter and side bar. onFragmentResume reloads that list when more than a
 * minute has passed, and a Handler redraws the adapter every 30 seconds until onDestroy.
 */
package com.beltadex.ant.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.view.letterView.ZzLetterSideBar;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.pinyin.PinyinFormat;
import com.beltadex.ant.ui.pinyin.PinyinHelper;
import com.beltadex.ant.ui.pinyin.PinyinLetterComparator;
import com.beltadex.ant.ui.view.letterView.LetterSideBarListener;
import com.beltadex.ant.util.Logger;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ViewUtil;
import com.beltadex.ant.util.comparator.RecipientLetterComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.util.MarkTimeUtils;

public class ShareContactsFragment extends BaseFragment implements ShareContactsAdapter.ItemClickListener {

  public ListView                   listView;
  public LinearLayout               emptyView;
  public ShareContactsAdapter      adapter;
  public SignalServiceAccountManager accountManager;

  // 下面是排序会用到的
  public List<Recipient> recipients;
  public RecipientLetterComparator     pinyinComparator;
  public ZzLetterSideBar               letterSideBar;
  public TextView                      letterOverlay;

  /**
   * Time in milliseconds of the last reload from onFragmentResume; it starts at 0, so the first
   * resume always loads.
   */
  public   long                lastRefreshTime;
  public   Handler             refreshHandler;
  /**
   * Cleared in onDestroy so that a pending periodicRefresh stops rescheduling itself.
   */
  public   boolean             isActive = true;

  public BroadcastReceiver searchReceiver;
  public Filter searchFilter;



  /**
   * Redraws and schedules the next run, forming a 30-second loop that ends once isActive is false
   * or adapter is null.
   */
  private void periodicRefresh() {
    if (isActive && adapter != null) {
      adapter.notifyDataSetChanged();
      schedulePeriodicRefresh();
    }
  }

  @Override
  public void onCreate(Bundle intentIn) {
    super.onCreate(intentIn);
    accountManager           = AccountManagerFactory.createManager(getContext());
    refreshHandler = new Handler();
    // The first tick is scheduled before onCreateView creates the adapter; if it fires while
    // adapter is still null, the loop ends without rescheduling.
    schedulePeriodicRefresh();

  }




  /**
   * 加载好友列表
   */
  public final void loadFriendList() {
    // Uses views and the comparator made in onCreateView, so onCreateView must run first.
    recipients = DatabaseFactory.getRecipientDatabase(getContext()).getFriends();
    MarkTimeUtils.addMark("friendList cost");
    Set<String> letterList = new HashSet<String>();
    for (Recipient recipient : recipients) {
      MarkTimeUtils.addMark("friendList cost1");
      String pinyin = PinyinHelper.convertToPinyinString(recipient.getName(), "", PinyinFormat.WITHOUT_TONE);
      MarkTimeUtils.addMark("friendList cost1");
      // The initial is the first character of the toneless pinyin, upper-cased. Empty pinyin, or a
      // first character such as '1' that fails the [A-Z] check, gives "#".
      String label = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
      if (label.matches("[A-Z]")) {
        recipient.setLetter(label);
        letterList.add(label);
      } else {
        recipient.setLetter("#");
        letterList.add("#");
      }
    }

    // 根据a-z进行排序源数据
    Collections.sort(recipients, pinyinComparator);

    // The set keeps each initial once; the list is then ordered with PinyinLetterComparator for
    // the side bar.
    List<String> letters = new ArrayList<String>(letterList);
    Collections.sort(letters, new PinyinLetterComparator());
    MarkTimeUtils.addMark("friendList cost");
    // An empty friend list shows the empty view and hides the side bar; otherwise the side bar
    // gets the sorted letters.
    if(recipients.size()==0)
    {
      emptyView.setVisibility(View.VISIBLE);
      letterSideBar.setVisibility(View.GONE);
    }else {
      letterSideBar.setLetters(letters);
      letterSideBar.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }

    adapter.setRecipients(recipients);

  }

  @Override public void onItemClick(int position) {
    // Fetches the recipient again by address and reports it with a thread id, expiresIn and
    // encryptState of -1 and a distribution type of 1. The host activity must implement
    // ShareTargetListener, or the cast throws ClassCastException.
    Recipient newSelectRecipient = (Recipient) adapter.getItem(position);
    Recipient recipient = Recipient.from(getContext(), newSelectRecipient.getAddress(), true);
    ShareTargetListener listener = (ShareTargetListener) getActivity();
    listener.onShareTargetSelected(-1, recipient, 1, -1, -1);
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.share_contacts_fragment, container, false);

    listView = ViewUtil.findById(v, R.id.recycler);
    emptyView = ViewUtil.findById(v, R.id.empty);
    letterSideBar = (ZzLetterSideBar) v.findViewById(R.id.letter_sidebar);
    letterOverlay = (TextView) v.findViewById(R.id.tv_overlay);
    pinyinComparator = new RecipientLetterComparator();
    adapter = new ShareContactsAdapter(getContext());
    // Registered on each onCreateView and unregistered in onDestroy.
    registerSearchReceiver();

    Logger.debug("ShareContactsFragment","initViews TextSecurePreferences.isShowInviteReminders(this):"+PreferenceUtil.isShowInviteReminders(getContext()));
    adapter.setListener(this);

    listView.setAdapter(adapter);
    searchFilter = adapter.getFilter();
    letterSideBar.attach(listView, adapter,
            letterOverlay, new LetterSideBarListener() {
              @Override
              public void onTouchUp() {
              }

              @Override
              public void onLetterChanged(String s, int position) {
              }
            });
    return v;
  }
  public final void registerSearchReceiver() {
    final IntentFilter filter = new IntentFilter("SHARE_SEARCH_CONVERSATION");
    searchReceiver = new BroadcastReceiver() {

      @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals("SHARE_SEARCH_CONVERSATION", action)) {
          String searchText = intent.getStringExtra("SEARCH_TEXT");
          // Search text is trimmed before filtering.
          searchFilter.filter(searchText.trim());
        }
      }
    };
    // 注册接收者
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver, filter);
  }

  @Override
  public void onDestroy(){
    super.onDestroy();
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
    isActive = false;
    // Drops every pending refresh callback on this handler.
    refreshHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    // More than 60 s since the last load reloads the list and resets the timer. Between 30 s and
    // 60 s the list is only redrawn. Under 30 s nothing happens; for example, a resume 45 s after
    // a load only redraws.
    if (System.currentTimeMillis() - lastRefreshTime > 60000) {
      lastRefreshTime = System.currentTimeMillis();
      loadFriendList();
    }else if (System.currentTimeMillis() - lastRefreshTime > 30000){
      adapter.notifyDataSetChanged();
    }
  }


  public void schedulePeriodicRefresh() {
    refreshHandler.postDelayed(() -> {
      periodicRefresh();
    }, 30000L);
  }

  /**
   * Callback the host activity must implement to receive the chosen recipient.
   */
  public static interface ShareTargetListener {
    public void onShareTargetSelected(long threadId, Recipient recipient, int distributionType,
                                      long expiresIn, int encryptState);
  }


}
