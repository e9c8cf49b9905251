/*
 * Shows the contacts screen: a header row with new-friend, group and tag entries plus a count
 * badge, followed by friends grouped by letter. setDataList precomputes which data indexes open
 * and close a letter group and where each letter starts. Binding reads those sets with position -
 * 1, since the header takes position 0. Clicks on the header entries and on friends go to an
 * optional ContactorsListener; nothing happens when none is set.
 */
package com.beltadex.ant.ui.home.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.letterView.adapter.BaseRecyclerViewHolder;
import com.beltadex.ant.ui.view.letterView.adapter.RecycleViewBaseAdapter;
import com.beltadex.ant.widget.itemView.FriendItemView;

import ui.kit.base.res.layout.InflaterProvider;

import app.shared.core.ui.contacts.listener.ContactorsListener;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.HashSet;
import java.util.List;

public class ContactorsListAdapter extends RecycleViewBaseAdapter<Recipient, BaseRecyclerViewHolder> {

    /**
     * Key is the first char of a letter, value the adapter position of its first row; the first
     * occurrence is kept.
     */
    private SparseIntArray letterPositions;

    /**
     * Data indexes that open a letter group.
     */
    private HashSet<Integer> headerPositions;
    /**
     * Data indexes that close a letter group.
     */
    private HashSet<Integer> lastItemPositions;

    private InflaterProvider inflaterSource;

    private ContactorsListener listener;
    /**
     * Captured when the header view is created and null until then, so badge updates before that
     * do nothing.
     */
    private TextView headerCountView;

    public ContactorsListAdapter(Context context) {
        this.inflaterSource = InflaterProvider.from(context);
        this.letterPositions = new SparseIntArray();
        this.headerPositions = new HashSet<>();
        this.lastItemPositions = new HashSet<>();
    }

    /**
     * Shows the friends (sorted by letter) and marks their letter sections: the data index that
     * starts a letter, the one that ends it, and the adapter position (index + 1) of each letter.
     */
    @Override
    public void setDataList(List<Recipient> dataList) {
        letterPositions.clear();
        headerPositions.clear();
        lastItemPositions.clear();
        for (int i = 0; i < dataList.size(); i++) {
            String letter = dataList.get(i).getLetter();
            // Letters are compared exactly as stored, without upper-casing. With b, b, c: index 0
            // opens 'b' at position 1; index 1 closes it; index 2 opens 'c' at position 3 and also
            // closes. Headers are {0, 2} and lasts are {1, 2}.
            if (i == 0 || !TextUtils.equals(letter, dataList.get(i - 1).getLetter())) {
                headerPositions.add(i);
                // The indexOfKey check keeps the first position if a letter recurs after a
                // different one; an empty letter still opens a group but gets no jump entry.
                if (!TextUtils.isEmpty(letter) && letterPositions.indexOfKey(letter.charAt(0)) < 0) {
                    letterPositions.put(letter.charAt(0), i + 1);
                }
            }
            if (i == dataList.size() - 1 || !TextUtils.equals(letter, dataList.get(i + 1).getLetter())) {
                lastItemPositions.add(i);
            }
        }
        super.setDataList(dataList);
    }

    public void setListener(ContactorsListener listener) {
        this.listener = listener;
    }

    @Override
    public int getHeaderCount() {
        return 1;
    }

    @Override
    public int getFooterCount() {
        return 0;
    }

    // position 0 is the header view (type 1), all others are friends (type 2)
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getPositionForLetter(int letter) {
        // Returns 0, the header position, for a letter with no entry.
        return letterPositions.get(letter);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 1) {
            // A new header view is built each time a header holder is created, and headerCountView
            // then points at the latest one.
            View headerView = inflaterSource.getInflater().inflate(R.layout.layout_address_header, viewGroup, false);
            headerCountView = headerView.findViewById(R.id.tv_friend_number);

            headerView.findViewById(R.id.rl_new_friend).setOnClickListener(v -> onNewFriendClick(v));
            headerView.findViewById(R.id.rl_group).setOnClickListener(v -> onGroupClick(v));
            headerView.findViewById(R.id.llTag).setOnClickListener(v -> onTagClick(v));
            return new BaseRecyclerViewHolder(headerView);
        } else {
            FriendItemView view = new FriendItemView(viewGroup.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The listeners read the recipient from the view when clicked, so they act on whatever
            // the recycled view is bound to at that time.
            view.setOnClickListener(v -> onFriendClick(view, v));
            view.setOnLongClickListener(v -> onFriendLongClick(view, v));
            return new BaseRecyclerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        if (holder.itemView instanceof FriendItemView) {
            Recipient recipient = dataList.get(position - 1);
            ((FriendItemView)holder.itemView).bind(recipient, headerPositions.contains(position - 1), position - 1, !lastItemPositions.contains(position - 1));
        } else {
            if (position == 0) {
                // Binding the header refreshes the badge from the number of stored new-friend red
                // points.
                updateHeaderCount(PreferenceUtil.getNewFriendRedPoints(holder.rootView.getContext()).size());
            }

        }
    }

    /**
     * A count of 0 or below hides the badge, 42 shows "42", and 150 shows "99+".
     */
    public void updateHeaderCount(int countValue) {
        if (headerCountView == null) {
            return;
        }
        if (countValue <= 0) {
            headerCountView.setVisibility(View.GONE);
            headerCountView.setText(null);
        } else if (countValue > 99) {
            headerCountView.setVisibility(View.VISIBLE);
            headerCountView.setText("99+");
        } else {
            headerCountView.setVisibility(View.VISIBLE);
            headerCountView.setText(String.valueOf(countValue));
        }
    }

    @Override
    public int getItemCount() {
        // The header row is counted even when dataList is null.
        return dataList != null ? dataList.size() + 1 : 1;
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(View view, int viewType) {
        return null;
    }

    private void onNewFriendClick(View v) {
        if (listener != null) {
            listener.onNewFriendClick();
        }
    }

    private void onGroupClick(View v) {
        if (listener != null) {
            listener.onGroupClick();
        }
    }

    private void onTagClick(View v) {
        if (listener != null) {
            listener.onTagClick();
        }
    }

    private void onFriendClick(FriendItemView itemView, View v) {
        if (listener != null) {
            listener.onFriendClick(itemView.recipient);
        }
    }

    private boolean onFriendLongClick(FriendItemView itemView, View v) {
        if (listener != null) {
            listener.onFriendLongClick(itemView.recipient);
        }
        // Returning true consumes the long press so no click follows.
        return true;
    }
}
