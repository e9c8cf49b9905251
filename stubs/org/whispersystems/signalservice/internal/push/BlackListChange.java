// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push (5): number was blocked (msgType 1) or unblocked (0).
 */
public class BlackListChange {

    private String number;
    private int msgType;

    public String getNumber() {
        return number;
    }

    public int getMsgType() {
        return msgType;
    }
}
