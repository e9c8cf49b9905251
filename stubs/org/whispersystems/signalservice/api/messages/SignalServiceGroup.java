package org.whispersystems.signalservice.api.messages;

public class SignalServiceGroup {
  public static class Type {
  }
}
