/*
 * Shows the account's groups in a RecyclerView created here, optionally below a header row that
 * the caller supplies. refresh runs in a pool background task. When asked, it first stores each
 * group the server reports; it then reads every group record from the local database and turns
 * each id into a Recipient. Back on the main thread it replaces the groups list and redraws.
 * search filters the in-memory list, taps and long presses go to the listener, and destroy drops
 * both the listener and the list.
 */
package app.module.core.view.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.internal.push.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.main.core.database.model.GroupRecord;
import shared.app.core.group.GroupCreationHelper;
import skin.SkinManager;

/**
 * The user's groups in a list, under an optional header row; each row tagged with its position.
 */
public class GroupListPanel {

    private static final String TAG = GroupListPanel.class.getSimpleName();

    private final Activity activity;
    private final RecyclerView recyclerView;
    /**
     * Changed only on the main thread. While a header is set, the group at index i appears at
     * adapter position i + 1.
     */
    private final List<Recipient> groups = new ArrayList<>();
    private View headerView;
    private SkinManager listener;

    public GroupListPanel(Activity activity) {
        this.activity = activity;
        this.recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new Adapter());
    }

    public View getView() {
        return recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Adding or removing a header shifts every position and changes the item count, so the
        // whole list is redrawn.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setOnRecipientClickListener(SkinManager listener) {
        this.listener = listener;
    }

    /**
     * Shows the groups kept here again; with fromServer, the groups the server has for this
     * account are kept here first (a group joined or left elsewhere shows).
     */
    @SuppressLint("StaticFieldLeak")
    public void refresh(boolean fromServer) {
        new AsyncTask<Void, Void, List<Recipient>>() {
            @Override
            protected List<Recipient> doInBackground(Void... voids) {
                if (fromServer) {
                    try {
                        for (Group group : AccountManagerFactory.get(activity).getMyGroups()) {
                            GroupCreationHelper.store(activity, group);
                        }
                    } catch (IOException e) {
                        LogUtil.warn(TAG, e);
                    }
                }
                List<Recipient> recipients = new ArrayList<>();
                for (GroupRecord group : DatabaseFactory.getGroupDatabase(activity).getGroups()) {
                    // getId() adds the group prefix when it is missing, so the address is the
                    // prefixed form whether or not the table stored it that way.
                    recipients.add(Recipient.from(activity, Address.fromSerialized(group.getId()), false));
                }
                return recipients;
            }

            @Override
            protected void onPostExecute(List<Recipient> recipients) {
                // The list is replaced here, not in the background, so every change to groups
                // happens on the main thread where the adapter reads it.
                groups.clear();
                groups.addAll(recipients);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The groups whose names hold the query (any case). */
    public List<Recipient> search(String query) {
        List<Recipient> found = new ArrayList<>();
        for (Recipient group : groups) {
            // Both sides are lower-cased in the default locale, so "Team" matches "tea". An empty
            // query matches every group.
            if (group.getName().toLowerCase().contains(query.toLowerCase())) found.add(group);
        }
        return found;
    }

    public void destroy() {
        // After this, taps on bound rows do nothing and search finds nothing.
        listener = null;
        groups.clear();
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int HEADER = 1;
        private static final int GROUP  = 2;

        @Override
        public int getItemViewType(int position) {
            // The header can only be at position 0, and only while one is set.
            return headerView != null && position == 0 ? HEADER : GROUP;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header rows use the caller's view itself; group rows inflate a fresh item_my_group
            // layout.
            View view = viewType == HEADER ? headerView
                    : activity.getLayoutInflater().inflate(R.layout.item_my_group, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The tag is set before the header check, so every row, the header included, carries
            // its adapter position.
            holder.itemView.setTag(R.id.tag_item_position, position);
            if (getItemViewType(position) == HEADER) return;
            // Positions shift by one past the header; with a header, position 3 shows
            // groups.get(2).
            Recipient group = groups.get(headerView != null ? position - 1 : position);
            ((TextView) holder.itemView.findViewById(R.id.group_name)).setText(group.getName());
            ((AvatarImageView) holder.itemView.findViewById(R.id.group_avatar)).setAvatar(AvatarCacheFactory.with(activity), group);
            holder.itemView.setOnClickListener(v -> {
                // The listener field is read at tap time, so a later setOnRecipientClickListener
                // or destroy takes effect on rows already bound.
                if (listener != null) listener.onItemClick(group);
            });
            holder.itemView.setOnLongClickListener(v -> {
                if (listener != null) listener.onItemLongClick(group);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            // For example, 5 groups with a header give 6 rows, and without one, 5.
            return groups.size() + (headerView != null ? 1 : 0);
        }
    }
}
