/*
 * Holds a query and the recipients found for it, both fixed at construction. SearchPopup reads
 * only the recipients.
 */
package app.module.core.search.model;

import com.beltadex.ant.recipients.Recipient;

import java.util.List;

/** What a query found. */
public class SearchResult {

    private final String query;
    private final List<Recipient> recipients;

    public SearchResult(String query, List<Recipient> recipients) {
        this.query = query;
        this.recipients = recipients;
    }

    public String getQuery() {
        return query;
    }

    public List<Recipient> getRecipients() {
        return recipients;
    }
}
