package org.whispersystems.signalservice.api.push.exceptions;

public class PasswordSameException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
