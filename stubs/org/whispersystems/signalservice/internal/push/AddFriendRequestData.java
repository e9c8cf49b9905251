// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A friend request waiting for the account's answer: who asked.
 */
public class AddFriendRequestData {

    String number;

    public String getNumber() {
        return number;
    }
}
