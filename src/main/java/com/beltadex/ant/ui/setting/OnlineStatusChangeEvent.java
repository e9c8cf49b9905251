package com.beltadex.ant.ui.setting;

public class OnlineStatusChangeEvent {
  public static class ConnectStatus {
  }
  public static class GetMessageBundleStatus {
  }
}
