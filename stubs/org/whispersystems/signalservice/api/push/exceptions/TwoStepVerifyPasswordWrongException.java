package org.whispersystems.signalservice.api.push.exceptions;

public class TwoStepVerifyPasswordWrongException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
