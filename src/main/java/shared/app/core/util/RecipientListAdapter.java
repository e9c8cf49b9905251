package shared.app.core.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The members chosen for a new group: a row each with the member's name and a button to take the
 * member off the list again.
 */
public class RecipientListAdapter extends BaseAdapter {

    public interface OnRecipientDeletedListener {
        void onRecipientDeleted(Recipient recipient);
    }

    private final Context context;
    private final List<Recipient> recipients = new ArrayList<>();
    private OnRecipientDeletedListener listener;

    public RecipientListAdapter(Context context) {
        this.context = context;
    }

    public void setOnRecipientDeletedListener(OnRecipientDeletedListener listener) {
        this.listener = listener;
    }

    /** Adds the member once; registered is whether the member's account is known to be in use. */
    public void addRecipient(Recipient recipient, boolean registered) {
        if (!recipients.contains(recipient)) {
            recipients.add(recipient);
            notifyDataSetChanged();
        }
    }

    public void removeRecipient(Recipient recipient) {
        recipients.remove(recipient);
        notifyDataSetChanged();
    }

    public Set<Recipient> getRecipients() {
        return new LinkedHashSet<>(recipients);
    }

    /** The members but those whose addresses are given (e.g. the ones who refused). */
    public Set<Recipient> filterRecipients(List<String> excluded) {
        Set<Recipient> kept = new LinkedHashSet<>();
        for (Recipient recipient : recipients) {
            if (!excluded.contains(recipient.getAddress().serialize())) kept.add(recipient);
        }
        return kept;
    }

    public List<String> getMemberAddresses() {
        List<String> addresses = new ArrayList<>();
        for (Recipient recipient : recipients) addresses.add(recipient.getAddress().serialize());
        return addresses;
    }

    /** The members as the server takes them: a map with each one's "number". */
    public List<Map<String, String>> getMemberInfo() {
        List<Map<String, String>> members = new ArrayList<>();
        for (Recipient recipient : recipients) {
            Map<String, String> member = new HashMap<>();
            member.put("number", recipient.getAddress().serialize());
            members.add(member);
        }
        return members;
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    @Override
    public Recipient getItem(int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_group_create_member, parent, false);
        Recipient recipient = getItem(position);
        ((TextView) row.findViewById(R.id.member_name)).setText(recipient.getName());
        row.findViewById(R.id.member_delete).setOnClickListener(v -> {
            if (listener != null) listener.onRecipientDeleted(recipient);
        });
        return row;
    }
}
