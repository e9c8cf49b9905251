package org.whispersystems.signalservice.api.messages.multidevice;

public class UpdateMessage {
}
