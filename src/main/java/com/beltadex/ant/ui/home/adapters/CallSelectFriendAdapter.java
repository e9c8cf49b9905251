/*
 * Lists friends under a fixed header row with letter section titles and dividers, lets the list be
 * narrowed by remark or profile name, and starts a voice call when a friend is tapped. allFriends
 * holds the full list and dataList holds what is shown. Both filter paths replace dataList and
 * then call refreshSections, which rebuilds the letter tables that binding and letter jumps read.
 * Adapter position 0 is the header, so data index i sits at position i + 1 throughout. A tap reads
 * the recipient from the row's tag, checks friendship, then asks for microphone permission before
 * starting the call service and call screen.
 */
package com.beltadex.ant.ui.home.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.WebRtcCallActivity;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.ui.view.letterView.adapter.BaseRecyclerViewHolder;
import com.beltadex.ant.ui.view.letterView.adapter.RecycleViewBaseAdapter;
import com.beltadex.ant.util.Constant;

import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.database.DatabaseFactory;
import lib.app.main.ui.task.PermissionRequest;
import com.beltadex.ant.ui.call.AccountStateManager;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CallSelectFriendAdapter extends RecycleViewBaseAdapter<Recipient, BaseRecyclerViewHolder> implements Filterable {

    /**
     * Created lazily by getFilter and then reused.
     */
    private FriendFilter filter;

    /**
     * Full unfiltered list; an empty query shows this same list object.
     */
    private List<Recipient> allFriends = Collections.emptyList();

    /**
     * Maps an upper-cased first letter, as an int key, to the adapter position of that letter's
     * first row.
     */
    private SparseIntArray letterPositions = new SparseIntArray();

    /**
     * Data indexes of the last row of each section, whose divider is hidden.
     */
    private HashSet<Integer> sectionEnds = new HashSet<>();

    /**
     * Data indexes whose row shows the letter title.
     */
    private HashSet<Integer> sectionStarts = new HashSet<>();

    /**
     * A single header view, used for the type 1 holder.
     */
    private View headerView;

    private InflaterProvider inflaterSource;

    /**
     * Set to null by release, after which startCall returns early.
     */
    private Activity activity;

    public CallSelectFriendAdapter(Activity activity, View headerView) {
        super(activity, Collections.emptyList());
        this.activity = activity;
        this.headerView = headerView;
        this.inflaterSource = InflaterProvider.from(activity);

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new FriendFilter();
        }
        return filter;
    }

    public class FriendFilter extends Filter {

        /**
         * Runs on a Filter worker thread, so it only reads allFriends and builds a new list. The
         * test is a case-sensitive substring match on remarks or profile name, so query "an"
         * matches a remark "Dan" but not "Ann". A recipient whose remarks and profile name are
         * both empty is never matched.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new Filter.FilterResults();
            List<Recipient> filterList = null;
            if (TextUtils.isEmpty(constraint)) {
                filterList = allFriends;
            } else {
                filterList = new ArrayList<>();
                for (Recipient friendInfo : allFriends) {
                    String remarks = friendInfo.getRemarks();
                    String nickName = friendInfo.getProfileName();

                    if ((!TextUtils.isEmpty(remarks) && remarks.contains(constraint)) ||
                            (!TextUtils.isEmpty(nickName) && nickName.contains(constraint))) {
                        filterList.add(friendInfo);
                    }
                }
            }

            filterResults.values = filterList;
            filterResults.count = filterList.size();

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Android delivers results on the UI thread, so dataList is swapped and sections are
            // rebuilt there before the refresh.
            dataList = (List<Recipient>) results.values;
            refreshSections();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus the shown friends.
        return dataList.size() + getHeaderCount();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 1) {
            return new BaseRecyclerViewHolder(headerView);
        } else {
            // Inflated with no parent, so the layout params from the XML root are lost; they are
            // set explicitly below to fill the width.
            View view = inflaterSource.getInflater().inflate(R.layout.item_conversation_friend, null);
            FriendViewHolder holder = new FriendViewHolder(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The listener is set once per holder; the friend it acts on comes from the tag that
            // onBindViewHolder writes, so it follows recycling.
            holder.contentLayout.setOnClickListener(v -> onItemClick(v));
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        if (holder instanceof FriendViewHolder) {
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            // Adapter position minus the header gives the data index, and the section sets are
            // keyed by data index too.
            Recipient friendInfo = dataList.get(position - 1);
            viewHolder.nameView.setText(friendInfo.getName());
            if (sectionStarts.contains(position - 1)) {
                viewHolder.letterView.setVisibility(View.VISIBLE);
                viewHolder.letterView.setText(friendInfo.getLetter());
            } else {
                viewHolder.letterView.setVisibility(View.GONE);
            }
            // A section's last row hides its divider.
            viewHolder.divider.setVisibility(sectionEnds.contains(position - 1) ? View.GONE : View.VISIBLE);

            viewHolder.avatarView.setAvatar(requestManager, friendInfo, true);
            viewHolder.contentLayout.setTag(R.id.recipient, friendInfo);
        }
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
        // SparseIntArray returns 0 for a letter with no entry, which is the header position.
        return letterPositions.get(letter);
    }

    @Override
    public void setDataList(List<Recipient> data) {
        // The given list becomes both the full and the shown list, replacing any active filter
        // result until the next filter call.
        this.allFriends = data;
        dataList = allFriends;

        refreshSections();
        notifyDataSetChanged();
    }

    @Override
    public FriendViewHolder createItemHolder(View view, int viewType) {
        return null;
    }

    /**
     * Clears letter jumps and both lists, and drops the activity so a later call attempt returns
     * before using it.
     */
    public void release() {
        letterPositions.clear();
        allFriends.clear();
        dataList.clear();
        this.activity = null;

        notifyDataSetChanged();
    }


    /**
     * Synchronous twin of FriendFilter: the matching is the same, but dataList is swapped on the
     * calling thread at once.
     */
    public void filterContacts(String content) {
        List<Recipient> filterList = null;
        if (TextUtils.isEmpty(content)) {
            filterList = allFriends;
        } else {
            filterList = new ArrayList<>();
            for (Recipient friendInfo : allFriends) {
                String remarks = friendInfo.getRemarks();
                String nickName = friendInfo.getProfileName();

                if ((!TextUtils.isEmpty(remarks) && remarks.contains(content)) ||
                        (!TextUtils.isEmpty(nickName) && nickName.contains(content))) {
                    filterList.add(friendInfo);
                }
            }
        }

        dataList = filterList;
        refreshSections();
        notifyDataSetChanged();
    }


    public class FriendViewHolder extends BaseRecyclerViewHolder {

        public LinearLayout contentLayout;
        public TextView letterView;
        public TextView nameView;
        public AvatarImageView avatarView;
        public View divider;

        public FriendViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            nameView = (TextView) itemView.findViewById(R.id.title);
            letterView = (TextView)itemView.findViewById(R.id.friend_letter);
            divider = itemView.findViewById(R.id.divider);
            avatarView =(AvatarImageView) itemView.findViewById(R.id.friend_photo);
        }
    }

    /**
     * Walks dataList once. With letters a, A, b: index 0 opens 'A' at position 1. Index 1
     * upper-cases to the same char and joins it. Index 2 opens 'B' at position 3 and marks index 1
     * as the end of 'A'; being last, index 2 is also an end. The result is starts {0, 2} and ends
     * {1, 2}.
     */
    private void refreshSections() {
        letterPositions.clear();
        sectionEnds.clear();
        sectionStarts.clear();

        String lastLetter = null;
        for (int i = 0; i < dataList.size(); i++) {
            Recipient recipient = dataList.get(i);

            // The last index is marked as an end before the null and empty-letter skips, so it
            // holds even for such a row.
            if (i == dataList.size() - 1) {
                sectionEnds.add(i);
            }

            if (recipient != null) {
                String letter = recipient.getLetter();
                if (TextUtils.isEmpty(letter)) {
                    // A row with no letter neither starts a section nor breaks the current one.
                    continue;
                }
                letter = letter.toUpperCase();
                char letterChar = letter.charAt(0);
                if (lastLetter != null && letterChar == lastLetter.charAt(0)) {
                    sectionStarts.remove(i);
                } else {
                    lastLetter = letter;// 记录上次查询到的第一个字母
                    // If a letter recurs after a different letter, the later run overwrites its
                    // jump position.
                    letterPositions.put(letterChar, i + 1);
                    sectionStarts.add(i);

                    if (i != 0) {
                        sectionEnds.add(i - 1);
                    }
                }
            }
        }
    }

    /**
     * 点击条目
     *
     * @param view 被点击的条目
     */
    private void onItemClick(View view) {
        // Ignores taps on a view not yet bound to a recipient.
        if (!(view.getTag(R.id.recipient) instanceof Recipient))
            return;
        Recipient friendInfo = (Recipient) view.getTag(R.id.recipient);

        // A one-way-deleted contact and a non-friend each get a toast and no call.
        if (DatabaseFactory.getRecipientDatabase(context).isOneWayDeleted(friendInfo.getAddress().serialize())) {
            ToastUtil.showToast(context, R.string.add_one_way_delete_friend_err_toast);
            return;
        } else if (!DatabaseFactory.getRecipientDatabase(context).isFriend(friendInfo.getAddress().serialize())) {
            ToastUtil.showToast(context, R.string.no_friend);
            return;
        }


        // 0: voice call
        startCall(activity, friendInfo, 0);

    }



    // callType 1 starts a video call, any other value a voice call
    private void startCall(Activity activity, @NonNull Recipient recipient, int callType) {
        // A signed-out account gets a toast and no call.
        if (AccountStateManager.getInstance().isSignedOut()) {
            ToastUtil.showToast(activity, R.string.nosign_nocall_toast);
            return;
        }

        if (activity == null) {
            return;
        }

        // Call type 1 also asks for the camera, with a matching message; any other type asks for
        // the microphone only.
        String permissionDesc = activity.getString(callType == 1 ? R.string.request_permission_for_audio_and_video_call : R.string.request_permission_for_audio_call, Constant.formatName(recipient.toShortString()));
        String[] permissions = callType == 1
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO};

        // The call starts only when the permission request completes. The service gets the
        // outgoing action with the address and call type, then the call screen opens in a new
        // task.
        PermissionRequest.request(activity, permissionDesc, permissions)
                .subscribe(new ResultObserver() {
                    @Override
                    public void onComplete() {
                        Intent serviceIntent = new Intent(activity, WebRtcCallService.class);
                        serviceIntent.setAction("CALL_OUTGOING");
                        serviceIntent.putExtra("remote_address", recipient.getAddress());
                        serviceIntent.putExtra("EXTRA_IS_VIDEO_CALL", callType);
                        activity.startService(serviceIntent);
                        Intent activityIntent = new Intent(activity, WebRtcCallActivity.class);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityIntent.putExtra("EXTRA_IS_VIDEO_CALL", callType);
                        // Friendship is looked up again at this moment; if the recipient is no
                        // longer a friend, the call screen is told through not_friend_hangup.
                        boolean isNotFriend = !DatabaseFactory.getRecipientDatabase(activity).isFriend(recipient.getAddress().serialize());
                        if (isNotFriend) {
                            LogUtil.debug("ACTION_NOT_FRIEND_HANGUP", "ACTION_NOT_FRIEND_HANGUP");
                            activityIntent.putExtra("not_friend_hangup", true);
                        }
                        activity.startActivity(activityIntent);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }
}
