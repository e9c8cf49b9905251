/*
 * Builds its whole layout in code, a query row over a result list, and searches again on every
 * edit of the query. Each search runs on a background thread and hands its finds to the UI thread,
 * where show replaces the row objects and the adapter's labels in the same order, so a row's
 * position picks its object. A tap, Cancel or Back goes through dismiss, which acts only once: it
 * stops the search thread, detaches the view and tells the listener.
 */
package lib.app.main.search;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.search.model.MessageResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.app.main.search.options.SearchBuilder;
import lib.app.main.search.options.SearchEventListener;

/**
 * The home screen's search: a query box over the matching friends and chats (name contains the
 * query, ignoring case) and, when searching everything, the messages whose text holds it. A tap on
 * a friend opens the chat with them (onChatClick when searching everything, else onContactClick),
 * on a chat onChatClick, on a message onMessageClick; Cancel or Back closes the panel (onDismiss).
 */
public class SearchPanel {

    private final Activity activity;
    private final SearchBuilder options;
    private final LinearLayout view;
    private final ArrayAdapter<String> adapter;
    /**
     * Holds the object behind each list row by position (a Recipient, ChatResult or
     * MessageResult), and show refills it together with the adapter.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * One thread runs the searches one after another in the order they were typed, so the list
     * shown last belongs to the latest query.
     */
    private final ExecutorService searcher = Executors.newSingleThreadExecutor();
    /**
     * Set by the first dismiss; after that, dismiss and handleBackPressed do nothing.
     */
    private boolean dismissed;

    public SearchPanel(Activity activity, SearchBuilder options) {
        this.activity = activity;
        this.options = options;

        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundResource(R.color.background_color);
        // Being clickable, the panel takes taps on its empty areas instead of letting them reach
        // the views beneath it.
        view.setClickable(true);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        EditText queryView = new EditText(activity);
        queryView.setHint(R.string.home_search);
        queryView.setSingleLine(true);
        // Zero width with weight 1 lets the query box take all of the row's width that Cancel
        // leaves.
        bar.addView(queryView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button cancel = new Button(activity);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        bar.addView(cancel);
        view.addView(bar);

        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // The position indexes results, which show keeps in step with the adapter's rows.
        list.setOnItemClickListener((parent, item, position, id) -> onResultClick(results.get(position)));
        view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a query of only spaces counts as empty and clears the list.
                search(s.toString().trim());
            }
        });
        queryView.requestFocus();
    }

    public View getView() {
        return view;
    }

    /** Closes the panel; true when it was open (the back press is used up). */
    public boolean handleBackPressed() {
        // False passes the back press on to the activity once the panel is gone.
        if (dismissed) {
            return false;
        }
        dismiss();
        return true;
    }

    private void search(String query) {
        searcher.execute(() -> {
            List<Object> found = new ArrayList<>();
            // An empty query skips the database and shows an empty list.
            if (!TextUtils.isEmpty(query)) {
                List<String> friends = new ArrayList<>();
                // Every friend's address is kept, matched or not, so the chat loop below skips
                // chats with any friend: with friend Ann and query bob, Ann is not listed, and
                // neither is her chat.
                for (Recipient friend : DatabaseFactory.getRecipientDatabase(activity).getFriends()) {
                    if (matches(friend.getName(), query)) {
                        found.add(friend);
                    }
                    friends.add(friend.getAddress().serialize());
                }
                if (options.isSearchAll()) {
                    for (ChatMessage chat : DatabaseFactory.getThreadDatabase(activity).getConversationList()) {
                        Recipient recipient = chat.getRecipient();
                        if (!friends.contains(recipient.getAddress().serialize()) && matches(recipient.getName(), query)) {
                            found.add(new ChatResult(recipient));
                        }
                    }
                    // Which messages match is decided by the database's searchMessages, not by
                    // matches.
                    for (MessageRecord record : DatabaseFactory.getMmsSmsDatabase(activity).searchMessages(query)) {
                        found.add(new MessageResult(record.getRecipient(), record.getBody(), record.getThreadId(),
                                record.getTimestamp(), record.getDate(), record.getType()));
                    }
                }
            }
            // The adapter must change on the UI thread. Rows come as matching friends, then other
            // chats, then messages.
            activity.runOnUiThread(() -> show(found));
        });
    }

    /**
     * Lowercases both sides in the default locale, so the name Anna matches the query NN. A null
     * name never matches.
     */
    private static boolean matches(String name, String query) {
        return name != null && name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    /** A chat that is not with a friend (a group, or someone not in the contacts). */
    private static class ChatResult {
        final Recipient recipient;

        ChatResult(Recipient recipient) {
            this.recipient = recipient;
        }
    }

    private void show(List<Object> found) {
        results.clear();
        results.addAll(found);
        adapter.clear();
        for (Object result : found) {
            if (result instanceof MessageResult) {
                MessageResult message = (MessageResult) result;
                adapter.add(message.recipient.getName() + ": " + message.bodySnippet);
            } else {
                adapter.add(result instanceof ChatResult ? ((ChatResult) result).recipient.getName() : ((Recipient) result).getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onResultClick(Object result) {
        // With no listener, a tap only closes the panel.
        SearchEventListener listener = options.getListener();
        if (listener != null) {
            if (result instanceof MessageResult) {
                listener.onMessageClick((MessageResult) result);
            } else if (result instanceof ChatResult) {
                listener.onChatClick(((ChatResult) result).recipient);
            } else if (options.isSearchAll()) {
                listener.onChatClick((Recipient) result);
            } else {
                listener.onContactClick((Recipient) result);
            }
        }
        dismiss();
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // shutdown refuses new tasks but lets a queued or running search finish; its show then
        // fills a panel that is already detached.
        searcher.shutdown();
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        SearchEventListener listener = options.getListener();
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
