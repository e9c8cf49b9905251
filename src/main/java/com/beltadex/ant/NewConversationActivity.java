/*
 * A friend-picker screen that its base class builds only after the account checks pass. Tapping a
 * friend hands that friend to the chat opener and closes this screen; a long press does nothing.
 */
package com.beltadex.ant;

import android.os.Bundle;

import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.OnlineStatusFormatter;

import app.listener.FriendSelectListener;
import app.ui.contacts.FriendListAdapter;

/**
 * Starts a chat: the friends by letter; the one tapped opens in the home screen's conversation
 * pane.
 */
public class NewConversationActivity extends PassphraseRequiredActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        // ready is not checked, so the list is built the same way whether or not the deferred
        // start-up has finished.
        FriendListAdapter friends = new FriendListAdapter(this);
        friends.setOnRecipientClickListener(new FriendSelectListener() {
            @Override
            public void onRecipientClick(Recipient friend) {
                OnlineStatusFormatter.openChat(NewConversationActivity.this, friend);
                finish();
            }

            @Override
            public void onRecipientLongClick(Recipient friend) {
            }
        });
        setContentView(friends.getView());
        // The adapter's view is attached first, then refresh fills it.
        friends.refresh();
    }
}
