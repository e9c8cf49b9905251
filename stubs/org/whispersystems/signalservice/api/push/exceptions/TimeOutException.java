// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.push.exceptions;

public class TimeOutException extends java.io.IOException {
}
