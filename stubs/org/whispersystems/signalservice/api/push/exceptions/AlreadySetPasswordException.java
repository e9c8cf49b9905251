package org.whispersystems.signalservice.api.push.exceptions;

public class AlreadySetPasswordException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
