package com.beltadex.ant.widget.bottomsheet;

public class BottomSheetLayout {
  public static class OnLayoutTranslationListener {
  }
  public static class State {
  }
}
