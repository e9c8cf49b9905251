/*
 * Declares empty classes: StickyHeaderDecoration and its nested generic StickyHeaderAdapter.
 */
package com.beltadex.ant.util;

public class StickyHeaderDecoration {
  public static class StickyHeaderAdapter<T> {
  }
}
