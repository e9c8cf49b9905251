// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

import org.whispersystems.signalservice.internal.push.User;

/**
 * The password was right, but the account has not been used on this device before: the login has
 * to be confirmed with a code sent to the account's email. Carries the account's number and
 * addresses.
 */
public class NewDeviceNeedVerifyException extends NonSuccessfulResponseCodeException {

    private final User user;

    public NewDeviceNeedVerifyException(User user) {
        super("New device must be verified");
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
