package com.beltadex.ant.widget;

public class VerificationCodeView {
  public static class OnCodeFinishListener {
  }
}
