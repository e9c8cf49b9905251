/*
 * A plain, centred text row for conversation notices, built entirely in code. The constructors fix
 * its look: 12sp grey text, padding, and full width. bind shows only the record's display body,
 * and unbind clears it so a recycled row starts empty. It implements the message-view and
 * list-binder contracts so the list can bind it like a message row, but it keeps no state and
 * ignores the event listener.
 */
package com.beltadex.ant;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.libsignal.util.guava.Optional;

import java.util.Locale;
import java.util.Set;

import app.messenger.core.ListItemBinder;
import app.shared.core.MessageView;
import app.shared.core.image.RequestManager;

/**
 * A row of the conversation that is not a message bubble but a notice of what happened in the
 * thread (a member joined, the timer changed, a call, ...): the record's text, centred.
 */
public class ConversationUpdateItem extends TextView implements MessageView, ListItemBinder {

    public ConversationUpdateItem(Context context) {
        this(context, null);
    }

    public ConversationUpdateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.GRAY);
        // Converts 8dp to pixels for this screen's density. At density 2.0 that is 16px, giving
        // 32px left and right and 16px top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding * 2, padding, padding * 2, padding);
        // RecyclerView layout params, full width and as tall as the text, so the row can sit in
        // the list without the adapter setting them.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(@NonNull MessageRecord messageRecord,
                     @NonNull Optional<MessageRecord> previousRecord,
                     @NonNull Optional<MessageRecord> nextRecord,
                     @NonNull RequestManager requestManager,
                     @NonNull Locale locale,
                     @NonNull Set<MessageRecord> selectedRecords,
                     @NonNull Recipient conversationRecipient,
                     MessageRecord highlightMessage,
                     boolean selectionMode) {
        // Only the record's display body is used; the neighbouring records, selection, locale and
        // highlight have no effect on this row.
        setText(messageRecord.getDisplayBody());
    }

    @Override
    public void setEventListener(@Nullable ViewEventListener listener) {
    }

    @Override
    public void unbind() {
        // Clearing the text keeps a reused row from showing the previous notice before its next
        // bind.
        setText(null);
    }
}
