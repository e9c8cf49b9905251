/*
 * Adapts a recipient list for a filterable list view. setRecipients replaces both the full list
 * and the shown one. The filter builds a narrowed copy of the full list from a search text, and
 * getView draws rows from the shown list. Each row holds one reused ShareConversationListItem, and
 * a tap reports the shown position to the listener.
 */
package com.beltadex.ant.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.mms.ImageRequests;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The friends to share to, in their letter order: a row per friend with the letter above the
 * first of each letter. A search text narrows the rows to the names that hold it.
 */
public class ShareContactsAdapter extends BaseAdapter implements Filterable {

    private final Context       context;
    private final ImageRequests avatars;
    /**
     * all keeps every recipient and is what the filter searches; shown is what the list displays
     * and what positions index.
     */
    private List<Recipient>     all   = new ArrayList<>();
    private List<Recipient>     shown = new ArrayList<>();
    private ItemClickListener   listener;

    public ShareContactsAdapter(Context context) {
        this.context = context;
        this.avatars = new ImageRequests(context);
    }

    public void setRecipients(List<Recipient> recipients) {
        all   = recipients;
        shown = recipients;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.share_contacts_item, parent, false);
        Recipient recipient = shown.get(position);
        TextView letter = row.findViewById(R.id.share_contact_letter);
        // A letter header appears only where the letter changes, so the headers are right only if
        // the input is already grouped by letter; for letters A, A, B only rows 0 and 2 show one.
        boolean first = position == 0 || !recipient.getLetter().equals(shown.get(position - 1).getLetter());
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(recipient.getLetter());
        ViewGroup holder = row.findViewById(R.id.share_contact_item);
        // A recycled row already holds its item view, so the view is added only the first time and
        // afterwards just rebound.
        if (holder.getChildCount() == 0) holder.addView(new ShareConversationListItem(context, avatars));
        ((ShareConversationListItem) holder.getChildAt(0)).setData(recipient);
        // The listener gets the position in the shown list, which after filtering can differ from
        // the index in the full list.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position);
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Recipient> result = new ArrayList<>();
                // Both sides are lower-cased with the root locale. A null or empty text keeps
                // everyone, and the query "an" matches both "Anna" and "Dan".
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (Recipient recipient : all) {
                    if (query.isEmpty() || recipient.getName().toLowerCase(Locale.ROOT).contains(query)) result.add(recipient);
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count  = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers results on the UI thread, so swapping the shown list here
                // happens in step with the redraw.
                shown = (List<Recipient>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
