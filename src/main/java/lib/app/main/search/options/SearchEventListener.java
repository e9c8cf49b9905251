package lib.app.main.search.options;

import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.search.model.MessageResult;

/** What the user picks in the search panel, and its closing. */
public interface SearchEventListener {
    void onDismiss();

    void onContactClick(Recipient recipient);

    void onMessageClick(MessageResult result);

    void onChatClick(Recipient recipient);
}
