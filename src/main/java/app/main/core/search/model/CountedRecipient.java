package app.main.core.search.model;

import com.beltadex.ant.recipients.Recipient;

/**
 * A search hit on a person, with the number of matching messages in the chat with them.
 */
public class CountedRecipient {
    public final Recipient recipient;
    public final int count;

    public CountedRecipient(Recipient recipient, int count) {
        this.recipient = recipient;
        this.count = count;
    }
}
