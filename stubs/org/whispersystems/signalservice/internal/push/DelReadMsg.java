package org.whispersystems.signalservice.internal.push;

public class DelReadMsg {
  public static class ReadMsg {
  }
}
