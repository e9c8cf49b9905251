// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/**
 * A friend request waiting for the account's answer: who asked (their profile, as a User) and
 * the messages they sent with it.
 */
public class AddFriendRequestData extends User {

    List<String> verifyMessages;

    public List<String> getVerifyMessages() {
        return verifyMessages;
    }
}
