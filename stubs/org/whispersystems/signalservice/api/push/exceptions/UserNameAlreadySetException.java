// Stand-in for the messaging server's client library (signal-service-java): the account chose its user name already.
package org.whispersystems.signalservice.api.push.exceptions;

public class UserNameAlreadySetException extends NonSuccessfulResponseCodeException {

    private String userName;

    public UserNameAlreadySetException(String status) {
        super(status);
    }

    /** The server's answer names the account (a User as JSON), with the user name it has. */
    public UserNameAlreadySetException(String status, String userName) {
        super(status);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
