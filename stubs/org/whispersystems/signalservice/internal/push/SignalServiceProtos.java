package org.whispersystems.signalservice.internal.push;

public class SignalServiceProtos {
  public static class SyncMessage {
    public static class CloudKeyChange {
      public static class Type {
      }
    }
  }
}
