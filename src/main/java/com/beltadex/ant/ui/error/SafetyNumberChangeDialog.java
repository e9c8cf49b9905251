package com.beltadex.ant.ui.error;

public class SafetyNumberChangeDialog {
  public interface Callback {
  }
}
