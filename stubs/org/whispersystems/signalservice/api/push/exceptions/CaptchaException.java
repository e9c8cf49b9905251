package org.whispersystems.signalservice.api.push.exceptions;

public class CaptchaException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
