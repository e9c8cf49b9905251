package org.whispersystems.signalservice.api.messages.shared;

public class SharedContact {
  public static class Avatar {
  }
  public static class Builder {
  }
  public static class Name {
  }
  public static class Phone {
    public static class Type {
    }
  }
}
