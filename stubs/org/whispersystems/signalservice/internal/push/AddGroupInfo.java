// Stand-in for the messaging server's client library (signal-service-java): the answer to creating a group or adding members.
package org.whispersystems.signalservice.internal.push;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server says after a group was created or members were added: the numbers it did not
 * put in the group (they refuse to be invited, or are not allowed).
 */
public class AddGroupInfo {

    private List<String> refuseList = new ArrayList<>();

    public AddGroupInfo() {
    }

    public AddGroupInfo(List<String> refuseList) {
        this.refuseList = refuseList;
    }

    public List<String> getRefuseList() {
        return refuseList;
    }
}
