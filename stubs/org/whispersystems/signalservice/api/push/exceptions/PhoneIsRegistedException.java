package org.whispersystems.signalservice.api.push.exceptions;

public class PhoneIsRegistedException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
