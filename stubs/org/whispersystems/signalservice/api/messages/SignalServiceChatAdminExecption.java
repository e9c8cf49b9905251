// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages;

/**
 * A group member the group's chat ban does not apply to (or applies to differently), until when.
 */
public class SignalServiceChatAdminExecption {

    private final String account;
    private final long   chatAdmin;
    private final long   until;
    private final long   updated;

    public SignalServiceChatAdminExecption(String account, long chatAdmin, long until, long updated) {
        this.account   = account;
        this.chatAdmin = chatAdmin;
        this.until     = until;
        this.updated   = updated;
    }
}
