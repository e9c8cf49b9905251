// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

import org.whispersystems.signalservice.internal.push.User;

/**
 * The password or code was right, but the account has a two-step password, which the login has
 * to give as well. Carries the account's number and where its two-step password can be recovered.
 */
public class NeedTwoStepVerifyException extends NonSuccessfulResponseCodeException {

    private final User user;

    public NeedTwoStepVerifyException(User user) {
        super("Two-step verification required");
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
