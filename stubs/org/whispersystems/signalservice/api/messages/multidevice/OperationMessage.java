// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages.multidevice;

import java.util.List;

/**
 * An operation done on one device that the account's other devices repeat (a deletion of
 * messages, named by their uuids in a conversation).
 */
public class OperationMessage implements java.io.Serializable {

    private String       type;
    private String       address;
    private List<String> uuids;

    public OperationMessage deleteMessage(String address, List<String> uuids) {
        this.type    = "DELETE_MESSAGE";
        this.address = address;
        this.uuids   = uuids;
        return this;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getUuids() {
        return uuids;
    }
}
