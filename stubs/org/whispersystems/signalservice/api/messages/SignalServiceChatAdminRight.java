// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages;

import java.util.List;

/**
 * Who may write in a group (chatAdmin: the group's chat right) and the members excepted.
 */
public class SignalServiceChatAdminRight {

    private final long                                  chatAdmin;
    private final String                                groupId;
    private final List<SignalServiceChatAdminExecption> execptions;

    public SignalServiceChatAdminRight(long chatAdmin, String groupId, List<SignalServiceChatAdminExecption> execptions) {
        this.chatAdmin  = chatAdmin;
        this.groupId    = groupId;
        this.execptions = execptions;
    }

    public long getChatAdmin() {
        return chatAdmin;
    }

    @Override
    public String toString() {
        return "ChatAdminRight{" + groupId + ", chatAdmin=" + chatAdmin + ", " + execptions.size() + " exceptions}";
    }
}
