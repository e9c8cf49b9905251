// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/**
 * Asks for the groups the account shares with these numbers.
 */
public class ReqSameGroups {

    private List<String> number;

    public List<String> getNumber() {
        return number;
    }

    public void setNumber(List<String> number) {
        this.number = number;
    }
}
