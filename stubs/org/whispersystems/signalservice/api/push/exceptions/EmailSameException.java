package org.whispersystems.signalservice.api.push.exceptions;

public class EmailSameException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
