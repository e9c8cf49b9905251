package com.beltadex.ant.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.home.adapters.ContactorsListAdapter;
import com.beltadex.ant.util.OnlineStatusFormatter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.shared.core.ui.contacts.listener.ContactorsListener;
import app.ui.contacts.FriendListAdapter;

/**
 * The contacts tab, listed by the tree's ContactorsListAdapter: its header (new friends with the
 * pending-request count, groups, tags), then the account's friends from the recipient table,
 * sorted by first letter with a heading per letter. A tap on a friend opens the chat with the
 * friend. The list reloads when it shows and whenever the friend data changes
 * (BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE).
 */
public class ContactorsFragment extends Fragment implements ContactorsListener {

    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private ContactorsListAdapter adapter;
    private View emptyView;

    private final BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriends();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactors, container, false);
        RecyclerView list = view.findViewById(R.id.contactors_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactorsListAdapter(requireContext());
        adapter.setListener(this);
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.contactors_empty);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(friendDataReceiver, new IntentFilter("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFriends();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(friendDataReceiver);
        emptyView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.shutdown();
    }

    private void loadFriends() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        loader.execute(() -> {
            List<Recipient> friends = FriendListAdapter.sortByLetter(DatabaseFactory.getRecipientDatabase(appContext).getFriends());
            View view = getView();
            if (view != null) {
                view.post(() -> show(friends));
            }
        });
    }

    private void show(List<Recipient> friends) {
        if (adapter == null) {
            return;
        }
        adapter.setDataList(friends);
        if (emptyView != null) {
            emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    // The new-friend list, as AntHomeActivity opens it for home_action 102.
    @Override
    public void onNewFriendClick() {
        startActivity(new android.content.Intent(requireContext(), com.beltadex.ant.ui.friends.NewFriendListActivity.class));
    }

    // The group list (MyGroupListActivity) is out of the build until its issue brings it in.
    @Override
    public void onGroupClick() {
    }

    // No tag screen is in the tree.
    @Override
    public void onTagClick() {
    }

    @Override
    public void onFriendClick(Recipient recipient) {
        if (recipient != null) {
            OnlineStatusFormatter.openChat(requireContext(), recipient);
        }
    }

    @Override
    public void onFriendLongClick(Recipient recipient) {
    }
}
