package org.whispersystems.signalservice.api.push.exceptions;

public class PermissionDeniedException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
