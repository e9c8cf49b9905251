package org.whispersystems.signalservice.internal.push;

public class UpdateTypeMessage {
  public static class ScratchableLatexDelete {
  }
}
