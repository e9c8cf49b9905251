/*
 * Shows a group's member list in a RecyclerView, with an optional fixed-size header row in front
 * of it. The header flag moves every member row down by one position, so getItemCount,
 * getItemViewType and onBindViewHolder must all read the same showHeader value. Member rows are
 * GroupMemberItem views bound to the recipient list and the shared listener. A click on the header
 * is passed to the listener's onHeaderClicked.
 */
package com.beltadex.ant.ui.group.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.GroupMemberItem;

import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.mms.AvatarCacheFactory;
import app.common.core.images.AvatarRequests;
import com.beltadex.ant.database.DatabaseFactory;
import lib.app.core.ui.status.RecipientOnlineStatusListener;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter {

    public interface  GroupMemberListener{
        void onMemberSelected(Recipient recipient);
        void onMemberAction(Recipient recipient, String action);
        void onHeaderClicked();
    }

    /**
     * These are the view type codes returned by getItemViewType; onCreateViewHolder treats every
     * code other than TYPE_HEADER as a member row.
     */
    public final int TYPE_HEADER = 0;
    public final int TYPE_ITEM = 2;

    public boolean showHeader;
    public List<Recipient> recipients;
    public LayoutInflater inflater;
    public AvatarRequests avatarLoader;
    public Context context;
    public GroupMemberAdapter.GroupMemberListener listener;
    public RecipientOnlineStatusListener onlineStatusListener;
    public String query;

    public GroupMemberAdapter(Context context){
        inflater = InflaterProvider.from(context).getInflater();
        this.context = context;
        this.avatarLoader = AvatarCacheFactory.get(ApplicationContext.getInstance());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == TYPE_HEADER){
            View view = createHeaderView();
            return new RecyclerView.ViewHolder(view) {
            };
        }else{
            // The item view itself becomes the holder's itemView, which is how onBindViewHolder
            // tells member rows apart from the header.
            GroupMemberItem item = new GroupMemberItem(context, avatarLoader);
            return new RecyclerView.ViewHolder(item) {
            };
        }
    }

    public final View createHeaderView() {
        // The view is inflated without a parent, so its layout params are set by hand: the full
        // display width and a height of 56dp.
        View headerView = inflater.inflate(R.layout.item_group_members_header, null);
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        headerView.setLayoutParams(new RecyclerView.LayoutParams(widthPixels, DensityUtil2.dpToPx(56.0F)));
        headerView.setOnClickListener(v ->{
            onHeaderClick(v);
        });

        return headerView;
    }

    private void onHeaderClick(View v) {
        if(listener != null){
            listener.onHeaderClicked();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (view instanceof GroupMemberItem){
            GroupMemberItem item = (GroupMemberItem) view;
            // With a header, adapter positions run one ahead of the list, so position 3 binds
            // recipients.get(2).
            int new_pos = position;
            if (showHeader)
                new_pos --;
            item.bind(recipients.get(new_pos), listener, new_pos, query);
            item.setOnRecipientOnlineStatusChangedListener(onlineStatusListener);
        }else{
            // Only the header row reaches this branch, and it is tagged with R.id.load_more.
            view.setTag(R.id.load_more, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while showHeader is set.
        if (position == 0){
            if (!showHeader) {
                return TYPE_ITEM;
            }
            else
                return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; with a header the count is one higher, so a null list still
        // gives the single header row.
        if (!showHeader){
            if (recipients == null) {
                return 0;
            } else {
                return recipients.size();
            }
        }else{
            return recipients != null ? (1 + recipients.size()) : 1;
        }
    }

    public void setQuery(String query){
        // query is passed to isGroupAdmin as the group identifier, so the header is shown only to
        // an admin of that group. Nothing is notified here, so the header appears on the next full
        // refresh, such as the one from setRecipients.
        showHeader = DatabaseFactory.getGroupDatabase(context).isGroupAdmin(query, PreferenceUtil.getLocalNumber(context));
        this.query = query;
    }
    public void setShowHeader(boolean show){
        showHeader = show;
        // Changing the flag shifts every row position, so the whole list is rebound.
        notifyDataSetChanged();
    }
    public void setRecipients(List<Recipient> recipients){
        this.recipients = recipients;
        notifyDataSetChanged();
    }

    public void setListener(GroupMemberListener listener){
        this.listener = listener;
    }

    public void setOnRecipientOnlineStatusChangedListener(RecipientOnlineStatusListener listener){
        onlineStatusListener = listener;
    }
}
