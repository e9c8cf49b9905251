// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The groups the account shares with another user: their ids.
 */
public class CommonGroup implements Serializable {

    private List<String> groupInfos;

    public CommonGroup() {
    }

    public CommonGroup(List<String> groupInfos) {
        this.groupInfos = new ArrayList<>(groupInfos);
    }

    public List<String> getGroupInfos() {
        return groupInfos;
    }
}
