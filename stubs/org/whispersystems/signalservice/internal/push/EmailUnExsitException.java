package org.whispersystems.signalservice.internal.push;

public class EmailUnExsitException extends org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException {
}
