// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.io.Serializable;
import java.util.List;

/**
 * A friend request waiting for the account's answer: who asked, their profile and the messages
 * they sent with it.
 */
public class AddFriendRequestData implements Serializable {

    String number;
    String name;
    String avatar;
    String bkgColor;
    List<String> verifyMessages;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBkgColor() {
        return bkgColor;
    }

    public List<String> getVerifyMessages() {
        return verifyMessages;
    }
}
