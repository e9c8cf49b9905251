package org.whispersystems.signalservice.api.messages;

public class SignalServiceAttachment {
  public static class ProgressListener {
    public static class Event {
    }
  }
}
