/*
 * Lists every friend from the recipient database, ordered newest first by the date of their chat
 * in the conversation list. Friends with no chat count as 0, and ties are broken by name, ignoring
 * case. Each row is a ShareConversationListItem, and tapping it sends to that friend through the
 * activity's confirmation step.
 */
package com.beltadex.ant.ui.share;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.mms.ImageRequests;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The friends to share to, the ones talked to most recently first, then the others by name. */
public class ShareRecentPage extends SharePage {

    public ShareRecentPage(ShareActivity activity) {
        super(activity, R.string.share_recent);
        Map<String, Long> lastTalk = new HashMap<>();
        for (ChatMessage chat : DatabaseFactory.getThreadDatabase(activity).getConversationList()) {
            // Keyed by serialized address so friends can be matched to chats; if two chats share
            // an address, the later one in the list overwrites the earlier.
            lastTalk.put(chat.getRecipient().getAddress().serialize(), chat.getDate());
        }
        List<Recipient> friends = new ArrayList<>(DatabaseFactory.getRecipientDatabase(activity).getFriends());
        friends.sort((a, b) -> {
            long ta = lastTalk.getOrDefault(a.getAddress().serialize(), 0L);
            long tb = lastTalk.getOrDefault(b.getAddress().serialize(), 0L);
            // Long.compare(tb, ta) reverses the usual order, so a friend last talked to at 200
            // sorts before one at 100, and two friends at 0 fall back to name order.
            return ta != tb ? Long.compare(tb, ta) : a.getName().compareToIgnoreCase(b.getName());
        });
        ImageRequests avatars = new ImageRequests(activity);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new ShareConversationListItem(activity, avatars)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ShareConversationListItem) holder.itemView).setData(friends.get(position));
                holder.itemView.setOnClickListener(v -> activity.sendWithConfirmation(friends.get(position)));
            }

            @Override
            public int getItemCount() {
                return friends.size();
            }
        });
    }
}
