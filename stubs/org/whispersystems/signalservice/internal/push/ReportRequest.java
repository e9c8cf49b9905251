package org.whispersystems.signalservice.internal.push;

public class ReportRequest {
  public static class ReportMedia {
  }
}
