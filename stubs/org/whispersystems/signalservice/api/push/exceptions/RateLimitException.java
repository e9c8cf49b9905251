package org.whispersystems.signalservice.api.push.exceptions;

public class RateLimitException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
