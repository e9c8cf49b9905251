// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/**
 * A request to delete read (burn-after-read) messages from the server.
 */
public class DelReadMsg {

    List<ReadMsg> deleteMessages;

    public List<ReadMsg> getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(List<ReadMsg> deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    /** A read message: its sender, timestamp and uuid. */
    public static class ReadMsg {
        String sender;
        long   timestamp;
        String msgUUID;

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setMsgUUID(String msgUUID) {
            this.msgUUID = msgUUID;
        }
    }
}
