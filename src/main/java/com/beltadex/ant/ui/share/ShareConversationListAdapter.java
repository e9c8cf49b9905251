/*
 * Feeds conversation rows, one ShareConversationListItem per entry, to a RecyclerView, and filters
 * them by recipient name. items is what is displayed, while filteredItems keeps the list given to
 * the constructor or to updateItems. ConversationFilter always filters from that kept list, so
 * successive queries do not narrow each other. Row clicks are reported by position through an
 * optional listener.
 */
package com.beltadex.ant.ui.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.mms.ImageRequests;
import com.beltadex.ant.database.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ShareConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public Context context;
    /**
     * 当前展示的列表（可能已过滤）
     */
    public List<ChatMessage> items;
    /**
     * 过滤前的完整列表
     */
    public List<ChatMessage> filteredItems;

    /**
     * Lower-cased copy of the last non-empty query; an empty query leaves it unchanged.
     */
    public String searchQuery;
    public ImageRequests avatarLoader;
    @Nullable
    public final OnItemClickListener itemClickListener;
    public ConversationFilter conversationFilter;

    public ShareConversationListAdapter(Context context, ImageRequests avatarLoader,List<ChatMessage> items,
                                        @Nullable OnItemClickListener itemClickListener) {
        this.context = context;
        this.items= items;
        this.filteredItems = items;
        this.avatarLoader = avatarLoader;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Filter getFilter() {
        // Creates the filter on first use and returns the same instance afterwards.
        if (conversationFilter == null) {
            conversationFilter = new ConversationFilter();
        }
        return conversationFilter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both lists are replaced by the new list, which discards any filtered result.
     */
    public void updateItems(List<ChatMessage> list){
        this.items = list;
        this.filteredItems = list;
        this.notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (itemView instanceof ShareConversationListItem) {
            ShareConversationListItem conversationView = (ShareConversationListItem) itemView;
            conversationView.setData(items.get(position).getRecipient());

            // The click handler captures the position at bind time; rebinding the row replaces it.
            holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row is a new ShareConversationListItem; viewType is ignored because
        // getItemViewType always returns 1.
        View itemView = new ShareConversationListItem(context, avatarLoader);

        return (new RecyclerView.ViewHolder(itemView) {
        });
    }

    private void onItemClicked(int position, View v) {
        if (itemClickListener != null) itemClickListener.onItemClick(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ConversationFilter extends Filter {

        @NonNull
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<ChatMessage> result = new ArrayList<>();
            // A null or empty query returns the full kept list. Otherwise matching is a
            // case-insensitive substring test, so "an" matches both "Anna" and "Joan".
            if (TextUtils.isEmpty(constraint)) {
                result = filteredItems;
            } else {
                searchQuery = constraint.toString().toLowerCase();
                for (ChatMessage item: filteredItems) {
                    if (item.getRecipient().getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        result.add(item);
                    }
                }
            }

            filterResults.values = result;
            filterResults.count = result.size();

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the filter result and redraws; the kept full list
            // is untouched.
            items  = (List<ChatMessage>) results.values;
            notifyDataSetChanged();
        }
    }

}
