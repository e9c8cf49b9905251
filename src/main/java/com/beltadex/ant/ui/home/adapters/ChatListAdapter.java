/*
 * Binds conversations, pulled from a ConversationSource, into ConversationListItem rows, and
 * derives each row's id from a SHA-1 of its recipient's address. The source is read again for the
 * count, each bind and each id, so the adapter keeps no copy of its own. A null source shows an
 * empty list. Avatars load through a cache built from the application context, and the locale is
 * read once from the given context.
 */
package com.beltadex.ant.ui.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.ConversationListItem;
import com.beltadex.ant.R;

import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.mms.AvatarCacheFactory;
import app.shared.core.image.RequestManager;
import com.beltadex.ant.database.model.ChatMessage;
import app.shared.core.util.HashUtils;
import com.beltadex.ant.util.ActivityLifecycleHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ConversationViewHolder> {
    private final InflaterProvider inflaterSource;
    private final RequestManager contactCache;
    private final Locale locale;

    /**
     * Stays null if SHA1 is unavailable; getItemId then falls back to the base id.
     */
    private MessageDigest sha1Digest;
    private ConversationSource source;

    public ChatListAdapter(
                                           Context context,
                           ConversationSource source,
                                           InflaterProvider inflaterSource) {
        try {
            this.sha1Digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.source = source;
        this.inflaterSource = inflaterSource;
        this.contactCache = AvatarCacheFactory.create(ApplicationContext.getInstance());
        this.locale = ActivityLifecycleHelper.getLocale(context);
    }

    @Override
    @NonNull
    public ChatListAdapter.ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = inflaterSource.getInflater().inflate(R.layout.conversation_list_item_view_new, parent, false);
        return new ConversationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatListAdapter.ConversationViewHolder holder, int position) {
        // A null source binds nothing. The row's position is also stored in extraFlags.
        if (holder.conversationItem instanceof ConversationListItem && source != null) {
            holder.conversationItem.bind(source.getConversations().get(position), contactCache, locale, Collections.emptySet(), false);
            holder.conversationItem.extraFlags = position;
        }
    }

    @Override
    public int getItemCount() {
        return source == null ? 0 : source.getConversations().size();
    }

    // stable id derived from the SHA-1 of the conversation's address
    @Override
    public long getItemId(int position) {
        // The same address always gives the same digest bytes, so a conversation keeps its id when
        // the list reorders; HashUtils.toLong turns the digest into the id. digest() resets the
        // MessageDigest after each call, so one instance serves every row.
        if (sha1Digest != null && source != null) {
            return HashUtils.toLong(sha1Digest.digest(source.getConversations()
                                                       .get(position)
                                                       .getRecipient()
                                                       .getAddress()
                                                       .serialize()
                                                       .getBytes()));
        }
        return super.getItemId(position);
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        public ConversationListItem conversationItem;

        public ConversationViewHolder(@NonNull View itemView) {
            super(itemView);
            this.conversationItem = (ConversationListItem) itemView;
        }
    }

    /**
     * getConversations is called again for every count, row and id, so the list it returns must
     * match what the adapter was last notified about.
     */
    public interface ConversationSource {
        public List<ChatMessage> getConversations();
    }
}
