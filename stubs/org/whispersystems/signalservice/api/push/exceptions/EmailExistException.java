package org.whispersystems.signalservice.api.push.exceptions;

public class EmailExistException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
