package org.whispersystems.signalservice.api.push.exceptions;

public class AuthorizationFailedException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
