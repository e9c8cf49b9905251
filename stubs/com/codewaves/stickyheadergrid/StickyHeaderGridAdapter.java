package com.codewaves.stickyheadergrid;

public class StickyHeaderGridAdapter {
  public static class ItemViewHolder {
  }
}
