package org.whispersystems.signalservice.api.messages;

public class SignalServiceMark {
  public static class UnorderedList {
  }
}
