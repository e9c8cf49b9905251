/*
 * Builds a search overlay whose candidate list is read once, in the constructor, from the
 * conversation list, the friends list or both, as the option bit flags select. Each text change
 * refilters those candidates into results, which the adapter reads, and then refreshes the list. A
 * tap on a row hands that recipient to the listener. Back, by key or by button, detaches the view
 * and reports a dismissal. Candidates are a snapshot, so database changes made while the overlay
 * is open do not show.
 */
package com.beltadex.ant.components;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A search laid over a screen (res/layout/recipient_picker_view.xml): the chats and/or friends
 * (see {@link PickerOptions}) whose name holds the typed text; a tap on one is reported as a
 * search result. Back closes it.
 */
public class RecipientPickerView {

    private final View               contentView;
    private final PickerListener     listener;
    /**
     * Filled once in the constructor and only read after that.
     */
    private final List<Recipient>    candidates = new ArrayList<>();
    /**
     * The adapter's backing list, which search rewrites in place, so the adapter must be notified
     * after every rewrite.
     */
    private final List<Recipient>    results    = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public RecipientPickerView(Activity activity, PickerOptions options) {
        this.listener    = options.getListener();
        this.contentView = LayoutInflater.from(activity).inflate(R.layout.recipient_picker_view, null, false);
        // Keying by serialized address merges a recipient who is both a chat and a friend into one
        // entry. A later put on the same key replaces the value but keeps the chat's earlier
        // position in the order.
        Map<String, Recipient> found = new LinkedHashMap<>();
        // This is a bit test on the content types. With both flags set both loops run; with
        // neither set there are no candidates and every search comes back empty.
        if ((options.getContentTypes() & PickerOptions.TYPE_CHATS) != 0) {
            for (ChatMessage chat : DatabaseFactory.getThreadDatabase(activity).getConversationList()) {
                found.put(chat.getRecipient().getAddress().serialize(), chat.getRecipient());
            }
        }
        if ((options.getContentTypes() & PickerOptions.TYPE_FRIENDS) != 0) {
            for (Recipient friend : DatabaseFactory.getRecipientDatabase(activity).getFriends()) {
                found.put(friend.getAddress().serialize(), friend);
            }
        }
        candidates.addAll(found.values());

        RecyclerView list = contentView.findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The ViewHolder is subclassed anonymously because it is abstract.
                // simple_list_item_1 inflates to a bare TextView, which the cast in
                // onBindViewHolder relies on.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Recipient recipient = results.get(position);
                ((TextView) holder.itemView).setText(recipient.getName());
                // The listener is set again on every bind, so a recycled row reports the recipient
                // it now shows rather than an earlier one.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onSearchResultSelected(recipient);
                });
            }

            @Override
            public int getItemCount() {
                return results.size();
            }
        };
        list.setAdapter(adapter);
        EditText search = contentView.findViewById(R.id.picker_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, deletions included, reruns the whole filter over all candidates.
                search(s.toString());
            }
        });
        contentView.findViewById(R.id.picker_back).setOnClickListener(v -> onBackPressed());
    }

    public View getContentView() {
        return contentView;
    }

    /** Closes the search. */
    public void onBackPressed() {
        // The view is removed only when its parent is a ViewGroup. onDismiss is called either way,
        // and again on each further call.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (listener != null) listener.onDismiss();
    }

    private void search(String text) {
        // Clearing before the empty-query check makes a blank or whitespace-only query show an
        // empty list.
        results.clear();
        // Both sides are lowercased with Locale.ROOT, so matching ignores case the same way on
        // every device locale; for example, "  Ann " becomes "ann" and matches "Joanna".
        String query = text.trim().toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            for (Recipient recipient : candidates) {
                if (recipient.getName().toLowerCase(Locale.ROOT).contains(query)) results.add(recipient);
            }
        }
        // The whole list is refreshed, because results can change anywhere.
        adapter.notifyDataSetChanged();
    }
}
