package org.whispersystems.signalservice.api.push.exceptions;

public class NewDeviceNeedVerifyException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
