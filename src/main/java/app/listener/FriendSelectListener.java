package app.listener;

import com.beltadex.ant.recipients.Recipient;

/**
 * Told when a friend's row in a friends list is tapped or long-pressed.
 */
public interface FriendSelectListener {

    void onRecipientClick(Recipient friend);

    void onRecipientLongClick(Recipient friend);
}
