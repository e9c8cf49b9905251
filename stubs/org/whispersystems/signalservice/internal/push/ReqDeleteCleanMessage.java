// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/**
 * A request to clear conversations.
 */
public class ReqDeleteCleanMessage {

    List<DeleteCleanMessage> deleteMessages;

    public List<DeleteCleanMessage> getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(List<DeleteCleanMessage> deleteMessages) {
        this.deleteMessages = deleteMessages;
    }
}
