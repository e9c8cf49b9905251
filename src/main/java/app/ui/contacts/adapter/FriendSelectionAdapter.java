/*
 * Keeps three lists. recipients is the full set from setRecipients; shown is what the rows
 * display, either recipients itself or a filter result; selected holds the ticks and is kept apart
 * from the others, so ticks survive filtering. Each bind reads a friend's letter, membership and
 * tick state afresh. A tap goes through toggle, which checks the group limit, then redraws and
 * reports the count. setCreateGroupMode only takes effect at the next setRecipients.
 */
package app.ui.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Friends to tick, under their index letters: members of the group already are shown ticked and
 * can't be changed; no more than the group takes can be ticked. The search filter matches the
 * remark, the name, its pinyin and the pinyin's initials.
 */
public class FriendSelectionAdapter extends BaseAdapter implements Filterable {

    /** Hears how many friends are ticked, and when the group is full. */
    public interface SelectionListener {
        void onSelectionCountChanged(int selectedNumber);

        void onLimitReached();
    }

    private final Context context;
    /**
     * Neither setRecipients nor filtering clears it. A row shows as ticked when contains, which
     * uses Recipient.equals, finds its friend here.
     */
    private final List<Recipient> selected = new ArrayList<>();
    private List<Recipient> recipients = new ArrayList<>();
    private List<Recipient> shown = new ArrayList<>();
    private SelectionListener listener;
    private boolean createGroupMode;
    /**
     * Stays at Integer.MAX_VALUE until set, so by default there is no limit.
     */
    private int maxCount = Integer.MAX_VALUE;

    public FriendSelectionAdapter(Context context) {
        this.context = context;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /** Making a group: the account itself (in the group anyway) is not listed. */
    public void setCreateGroupMode(boolean createGroupMode) {
        this.createGroupMode = createGroupMode;
    }

    public void setRecipients(List<Recipient> recipients) {
        this.recipients = new ArrayList<>();
        String self = PreferenceUtil.getLocalNumber(context);
        for (Recipient recipient : recipients) {
            // The account is recognised by comparing its serialized address with the stored local
            // number.
            if (createGroupMode && recipient.getAddress().serialize().equals(self)) continue;
            this.recipients.add(recipient);
        }
        // shown becomes the very same list object, and getView's heading check depends on that.
        shown = this.recipients;
        notifyDataSetChanged();
    }

    /** The most members the group takes, counting those in it already. */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /** The friends ticked, in the order they were ticked. */
    public List<Recipient> getSelectedRecipients() {
        // Returns the adapter's own list, so later ticks change what the caller holds.
        return selected;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Recipient getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.friend_selection_item, parent, false);
        Recipient recipient = getItem(position);
        TextView letter = row.findViewById(R.id.friend_selection_letter);
        // Headings show only while unfiltered. An empty query publishes recipients itself, so this
        // identity check passes again.
        boolean firstOfLetter = shown == recipients
                && (position == 0 || !TextUtils.equals(getItem(position - 1).getLetter(), recipient.getLetter()));
        letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        letter.setText(recipient.getLetter());
        ((TextView) row.findViewById(R.id.friend_selection_name)).setText(recipient.getName());
        CheckBox check = row.findViewById(R.id.friend_selection_check);
        // Every view state is set on each bind, because convertView may still carry another
        // friend's row.
        check.setChecked(recipient.group_alreadyGroupMember || selected.contains(recipient));
        check.setEnabled(!recipient.group_alreadyGroupMember);
        View item = row.findViewById(R.id.friend_selection_row);
        item.setOnClickListener(recipient.group_alreadyGroupMember ? null : v -> toggle(recipient));
        // Set after the listener, because setting an OnClickListener makes a view clickable again.
        item.setClickable(!recipient.group_alreadyGroupMember);
        return row;
    }

    private void toggle(Recipient recipient) {
        if (selected.contains(recipient)) {
            selected.remove(recipient);
        } else {
            // Members are counted over the whole list, not the filtered one. With maxCount 10, 3
            // members and 7 ticked, 3 + 7 >= 10 refuses the next tick and calls onLimitReached.
            // Unticking is never refused.
            int members = 0;
            for (Recipient r : recipients) {
                if (r.group_alreadyGroupMember) members++;
            }
            if (members + selected.size() >= maxCount) {
                if (listener != null) listener.onLimitReached();
                return;
            }
            selected.add(recipient);
        }
        notifyDataSetChanged();
        if (listener != null) listener.onSelectionCountChanged(selected.size());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Recipient> matches = new ArrayList<>();
                // The query is lower-cased once here and contains lower-cases each field, so
                // matching ignores case.
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (Recipient recipient : recipients) {
                    if (query.isEmpty() || contains(recipient.getRemarks(), query) || contains(recipient.getName(), query)
                            || contains(recipient.getPinyin(), query) || contains(recipient.getPinyinFirstChar(), query)) {
                        matches.add(recipient);
                    }
                }
                FilterResults results = new FilterResults();
                // For an empty query this returns recipients itself, not the copy, so the letter
                // headings come back.
                results.values = query.isEmpty() ? recipients : matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, where the rows read shown.
                shown = (List<Recipient>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A null or empty field never matches, not even an empty query.
     */
    private static boolean contains(String text, String query) {
        return !TextUtils.isEmpty(text) && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
