package com.beltadex.ant.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.widget.itemView.FriendItemView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.contacts.FriendListAdapter;

/**
 * The contacts tab: the account's friends from the recipient table, sorted by first letter with a
 * heading per letter. A tap opens the chat with the friend. The list reloads when it shows and
 * whenever the friend data changes (BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE).
 */
public class ContactorsFragment extends Fragment {

    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final FriendsAdapter adapter = new FriendsAdapter();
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
        adapter.setFriends(friends);
        if (emptyView != null) {
            emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Recipient> friends = Collections.emptyList();

        void setFriends(List<Recipient> friends) {
            this.friends = friends;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FriendItemView view = new FriendItemView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(v -> OnlineStatusFormatter.openChat(v.getContext(), view.recipient));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Recipient friend = friends.get(position);
            boolean startsSection = position == 0 || !TextUtils.equals(friends.get(position - 1).getLetter(), friend.getLetter());
            boolean endsSection = position == friends.size() - 1 || !TextUtils.equals(friends.get(position + 1).getLetter(), friend.getLetter());
            ((FriendItemView) holder.itemView).bind(friend, startsSection, position, !endsSection);
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }
    }
}
