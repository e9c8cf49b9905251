// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A request to set how long a group's QR code stays valid.
 */
public class ReqUpqrcode {

    private String groupId;
    private long   qrcodeExpried;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setQrcodeExpried(long qrcodeExpried) {
        this.qrcodeExpried = qrcodeExpried;
    }

    public String getGroupId() {
        return groupId;
    }

    /** Seconds the QR code stays valid. */
    public long getQrcodeExpried() {
        return qrcodeExpried;
    }
}
