package org.whispersystems.signalservice.api.push.exceptions;

public class ServiceErrorException extends java.io.IOException {
}
