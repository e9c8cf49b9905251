// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push: messages (msgIds, by uuid) revoked in the conversation target (30), or the conversation target cleared (31, 32).
 */
public class RevoleMessagePush {

    private String target;
    private java.util.List<String> msgIds;

    public String getTarget() {
        return target;
    }

    public java.util.List<String> getMsgIds() {
        return msgIds;
    }
}
