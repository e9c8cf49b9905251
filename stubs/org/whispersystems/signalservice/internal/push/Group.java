// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A group as the server describes it: its id, when its QR code expires, whether members' plain text is hidden (mosaic).
 */
public class Group {

    String  groupId;
    /** Seconds the group's QR code stays valid; 0 when never set. */
    long    expriedQrCode;
    boolean mosaic;

    public String getGroupId() {
        return groupId;
    }

    public long getExpriedQrCode() {
        return expriedQrCode;
    }

    public boolean isMosaic() {
        return mosaic;
    }
}
