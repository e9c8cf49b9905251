package com.beltadex.ant.xlistview;

public class XListView {
  public static class XListViewListener {
  }
}
