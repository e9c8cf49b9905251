// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

public class SignalServiceProtos {
  public static class SyncMessage {
    public static class CloudKeyChange {
      public static class Type {
      }
    }
  }
}
