// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/** A request to hide (or show) the group members' plain text. */
public class ReqMosaic {

    private final String  groupId;
    private final boolean mosaic;

    public ReqMosaic(String groupId, boolean mosaic) {
        this.groupId = groupId;
        this.mosaic  = mosaic;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isMosaic() {
        return mosaic;
    }
}
