// Stand-in for the messaging server's client library (signal-service-java): a batch of message acks.
package org.whispersystems.signalservice.internal.push;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the server which delivered messages the device has stored, so it can drop them from the
 * device's queue (delCacheMsg). The answer carries the same entries, each with its status.
 */
public class ResponseDelCacheMsg {

    private List<DeleteMessages> deleteMessages;

    public ResponseDelCacheMsg(List<DeleteMessages> deleteMessages) {
        this.deleteMessages = new ArrayList<>(deleteMessages);
    }

    List<DeleteMessages> getDeleteMessages() {
        return deleteMessages;
    }

    /**
     * One delivered message, named by its sender, sent time and uuid.
     */
    public static class DeleteMessages {

        private String source;
        private long   timestamp;
        private String msgUUID;
        /** 0 until the server answers; then 200 when the message is gone from the queue. */
        private int    status;

        public DeleteMessages(String source, long timestamp, String msgUUID) {
            this.source    = source;
            this.timestamp = timestamp;
            this.msgUUID   = msgUUID;
        }

        DeleteMessages answered(int status) {
            DeleteMessages answer = new DeleteMessages(source, timestamp, msgUUID);
            answer.status = status;
            return answer;
        }

        String getSource() {
            return source;
        }

        public long getTimestamp() {
            return timestamp;
        }

        String getMsgUUID() {
            return msgUUID;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "DeleteMessages{" + source + ", " + timestamp + ", " + msgUUID + ", " + status + "}";
        }
    }
}
