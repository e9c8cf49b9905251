package com.beltadex.ant.ui.share;

public class ShareContactsAdapter {
  public static class ItemClickListener {
  }
}
