package app.shared.core.ui.contacts.listener;

import com.beltadex.ant.recipients.Recipient;

/**
 * Taps on the contacts list: its header entries (new friends, groups, tags) and a friend row.
 */
public interface ContactorsListener {
    void onNewFriendClick();

    void onGroupClick();

    void onTagClick();

    void onFriendClick(Recipient recipient);

    void onFriendLongClick(Recipient recipient);
}
