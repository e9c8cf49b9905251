package org.whispersystems.signalservice.api.push.exceptions;

public class TimeOutException extends java.io.IOException {
}
