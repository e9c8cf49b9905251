/*
 * Shows a list of friend-request senders, each row with the sender's name and, when there is one,
 * the request message. The adapter keeps its own list, filled from setData. Every row shares one
 * click listener and one long-click listener, which identify the sender through the row's tag.
 */
package com.beltadex.ant.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-friend list: one row per user who asked to become a friend, with the message they sent.
 * Each row carries its Recipient as the tag R.id.adapter_data_tag_key for the click listeners.
 */
public class NewFriendAdapter extends RecyclerView.Adapter<NewFriendAdapter.ViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter: setData copies into it, so later changes to the caller's list do not
     * reach the rows.
     */
    private final List<Recipient> data = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    public NewFriendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Recipient> users) {
        data.clear();
        // Null clears the list and leaves zero rows.
        if (users != null) data.addAll(users);
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.new_friend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Recipient recipient = data.get(position);
        holder.name.setText(recipient.getName());
        String message = recipient.getFriendRequestMsg();
        holder.message.setText(message);
        // Visibility is set in both cases because rows are recycled; a row that once showed a
        // message must hide it for a sender who sent none.
        holder.message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Set again on each bind so that a recycled row's tag points at the sender it now shows.
        holder.itemView.setTag(R.id.adapter_data_tag_key, recipient);
        // Listeners are read here, so a listener set later reaches a row only when that row is
        // bound again.
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView message;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.new_friend_name);
            message = itemView.findViewById(R.id.new_friend_message);
        }
    }
}
