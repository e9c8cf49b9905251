package app.module.core.search.model;

import com.beltadex.ant.recipients.Recipient;

/** What a search overlay asks of its screen. */
public interface SearchCallback {

    /** The overlay closed. */
    void onClose();

    /** The results for the query, of the kind the overlay searches (chatType). */
    SearchResult search(String query, int chatType);

    void onRecipientClick(Recipient recipient);
}
