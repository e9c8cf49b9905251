package com.beltadex.ant.dialog;

public class ActionDialog {
  public static class DialogActionListener {
  }
}
