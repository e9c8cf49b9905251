package org.whispersystems.signalservice.api;

public class SignalServiceMessageSender {
}
