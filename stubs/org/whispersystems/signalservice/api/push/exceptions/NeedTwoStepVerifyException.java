package org.whispersystems.signalservice.api.push.exceptions;

public class NeedTwoStepVerifyException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
