package org.whispersystems.signalservice.api.messages;

public class SignalServiceReadMetion {
}
