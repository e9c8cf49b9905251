// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/**
 * A request to delete messages.
 */
public class ReqDeleteMessage {

    List<DeleteMessage> deleteMessages;

    public List<DeleteMessage> getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(List<DeleteMessage> deleteMessages) {
        this.deleteMessages = deleteMessages;
    }
}
