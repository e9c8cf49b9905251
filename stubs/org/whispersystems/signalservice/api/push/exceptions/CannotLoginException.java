package org.whispersystems.signalservice.api.push.exceptions;

public class CannotLoginException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
