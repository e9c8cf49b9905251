package org.whispersystems.signalservice.api.push.exceptions;

public class UserBannedException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
