package org.whispersystems.signalservice.api.push.exceptions;

public class SendCodeLimitException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
