package com.beltadex.ant.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;

/**
 * The name line of a chat-list row: the recipient's name, bold while the chat has unread
 * messages. In search results it names the chat the found messages are in.
 */
public class FromTextView extends AppCompatTextView {

    private boolean fromSearch;

    public FromTextView(Context context) {
        super(context);
    }

    public FromTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindRecipient(Recipient recipient, boolean read) {
        setText(recipient.getName());
        setTypeface(null, read || fromSearch ? Typeface.NORMAL : Typeface.BOLD);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
    }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    /** The title of a message-search row: the chat the matching messages belong to. */
    public void setMsgRecordSearchTitle(Recipient recipient) {
        setTypeface(null, Typeface.NORMAL);
        setText(getContext().getString(R.string.FromTextView_messages_in, recipient.getName()));
    }
}
