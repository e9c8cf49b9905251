package org.whispersystems.signalservice.api.push.exceptions;

public class NonSuccessfulResponseCodeException extends java.io.IOException {
}
