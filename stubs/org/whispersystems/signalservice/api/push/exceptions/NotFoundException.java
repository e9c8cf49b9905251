package org.whispersystems.signalservice.api.push.exceptions;

public class NotFoundException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
