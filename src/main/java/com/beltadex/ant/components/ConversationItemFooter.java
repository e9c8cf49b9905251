/*
 * Builds its one child, a ConversationStateFooterView, in code and fills it from a message record:
 * a style by direction, the send time as a short time in the given locale, and the delivery state
 * as BaseConversationViewHolder works it out. Nothing else is kept, so each setMessageRecord call
 * rebinds all three for a recycled item.
 */
package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationStateFooterView;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time and delivery line under a message of a conversation item.
 */
public class ConversationItemFooter extends LinearLayout {

    private final ConversationStateFooterView stateView;

    public ConversationItemFooter(Context context) {
        this(context, null);
    }

    public ConversationItemFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        stateView = new ConversationStateFooterView(context);
        addView(stateView);
    }

    public void setMessageRecord(MessageRecord messageRecord, Locale locale) {
        stateView.setFooterStyle(messageRecord.isOutgoing(), false);
        // A new DateFormat is made on each call, so the locale passed in always applies.
        stateView.setDate(DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(new Date(messageRecord.getTimestamp())));
        stateView.setDeliveryState(BaseConversationViewHolder.getDeliveryState(messageRecord));
    }

    public void setTextColor(int color) {
        stateView.statusText.setTextColor(color);
        stateView.dateText.setTextColor(color);
    }
}
