package org.whispersystems.signalservice.api.push.exceptions;

public class TwoStepVerifyPasswordLockedException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
