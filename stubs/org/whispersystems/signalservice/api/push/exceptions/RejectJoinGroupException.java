// Stand-in for the messaging server's client library (signal-service-java): a member refused to be put in a group.
package org.whispersystems.signalservice.api.push.exceptions;

public class RejectJoinGroupException extends NonSuccessfulResponseCodeException {
    public RejectJoinGroupException(String status) {
        super(status);
    }
}
