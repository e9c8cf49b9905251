/*
 * Builds a contact card in code: a vertical layout holding a row with a 40dp square avatar image
 * and a number label, and the conversation item footer below that row. setContact fills only the
 * number label. The avatar view and the footer are handed out through their getters for the caller
 * to fill, and the event listener is only stored.
 */
package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.util.DensityUtil2;

import java.util.Locale;

import app.shared.core.image.RequestManager;

/**
 * A shared contact card in a conversation item: an avatar place, the contact's phone number and
 * the item footer.
 */
public class SharedContactView extends LinearLayout {

    /** What the card reports to the conversation item. */
    public interface EventListener {
    }

    private final ImageView avatarView;
    private final TextView numberView;
    private final ConversationItemFooter footer;
    private EventListener eventListener;

    public SharedContactView(Context context) {
        this(context, null);
    }

    public SharedContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The size is converted from dp to pixels so the avatar keeps the same physical size at
        // every screen density.
        int size = DensityUtil2.dp2px(40);
        avatarView = new ImageView(context);
        row.addView(avatarView, new LayoutParams(size, size));
        numberView = new TextView(context);
        // Left padding only, so the number sits 8dp clear of the avatar.
        numberView.setPadding(DensityUtil2.dp2px(8), 0, 0, 0);
        row.addView(numberView);
        addView(row);
        footer = new ConversationItemFooter(context);
        addView(footer);
    }

    public void setContact(Contact contact, RequestManager requestManager, Locale locale) {
        // Shows the first phone number only, and an empty string when the contact has no numbers.
        numberView.setText(contact.getPhoneNumbers().isEmpty() ? "" : contact.getPhoneNumbers().get(0).getNumber());
    }

    public View getAvatarView() {
        return avatarView;
    }

    public ConversationItemFooter getFooter() {
        return footer;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
