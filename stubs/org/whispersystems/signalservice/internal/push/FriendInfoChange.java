// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push (20): number became a friend (msgType 2) or stopped being one (3; msg "destroy" when its account was deleted).
 */
public class FriendInfoChange {

    private String number;
    private int msgType;
    private String msg;

    public String getNumber() {
        return number;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }
}
