package com.beltadex.ant.ui.view.dialog;

public class ConfirmDialog {
  public static class ConfirmDialogListener {
  }
}
