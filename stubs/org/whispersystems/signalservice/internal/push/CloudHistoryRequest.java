// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A request for the cloud disk's messages: of one conversation (null: all), a page of them, with
 * the cloud disk's password token.
 */
public class CloudHistoryRequest {

    private final String conversation;
    private final Page   page;
    private String       password;

    public CloudHistoryRequest(String conversation, Page page) {
        this.conversation = conversation;
        this.page         = page;
    }

    public String getConversation() {
        return conversation;
    }

    public Page getPage() {
        return page;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
