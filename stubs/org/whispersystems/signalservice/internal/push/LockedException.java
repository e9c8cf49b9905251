package org.whispersystems.signalservice.internal.push;

public class LockedException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
