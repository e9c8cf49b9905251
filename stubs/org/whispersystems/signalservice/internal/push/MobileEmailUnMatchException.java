package org.whispersystems.signalservice.internal.push;

import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;

public class MobileEmailUnMatchException extends NonSuccessfulResponseCodeException {
    public MobileEmailUnMatchException(String status) {
        super(status);
    }
}
