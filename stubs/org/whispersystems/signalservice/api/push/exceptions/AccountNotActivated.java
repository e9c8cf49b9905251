package org.whispersystems.signalservice.api.push.exceptions;

public class AccountNotActivated extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
