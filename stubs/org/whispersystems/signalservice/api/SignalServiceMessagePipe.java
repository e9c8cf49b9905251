package org.whispersystems.signalservice.api;

public class SignalServiceMessagePipe {
}
