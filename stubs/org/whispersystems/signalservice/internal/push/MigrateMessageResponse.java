// Stand-in for the messaging server's client library (signal-service-java): a chat-history migration slot.
package org.whispersystems.signalservice.internal.push;

/** A migration upload slot: where the history is written and fetched, and its short token. */
public class MigrateMessageResponse {

    private String location;
    private String hash;

    public MigrateMessageResponse() {
    }

    public MigrateMessageResponse(String location, String hash) {
        this.location = location;
        this.hash     = hash;
    }

    public String getLocation() {
        return location;
    }

    public String getHash() {
        return hash;
    }
}
