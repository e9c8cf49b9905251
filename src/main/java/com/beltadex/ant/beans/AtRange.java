/*
 * Describes a span of text between two integer positions, together with its text and the
 * AtRecord.AtUnit it stands for. The methods test a pair of positions against the span, and
 * getAnchorPosition snaps a position to the nearer edge.
 */
package com.beltadex.ant.beans;

public class AtRange {
  public int      from;
  public int      to;
  public String   text;
  public AtRecord.AtUnit atUnit;

  public AtRange(int from, int to, String text, AtRecord.AtUnit atUnit) {
    this.from = from;
    this.to = to;
    this.text = text;
    this.atUnit = atUnit;
  }

  /**
   * Matches the pair in either order, so (3, 8) and (8, 3) both equal a range from 3 to 8.
   */
  public boolean isEqual (int newFrom, int newTo){
    return this.from == newFrom && this.to == newTo || this.from == newTo && this.to == newFrom;
  }

  /**
   * True when either given position lies strictly inside the span. For a range 5..11, the pair (5,
   * 11) is false because both ends only touch the edges.
   */
  public boolean isWrappedBy(int newFrom, int newTo){
    return newFrom > this.from && newFrom < this.to || newTo > this.from && newTo < this.to ;
  }

  /**
   * Both bounds are inclusive, so a range 5..11 contains (5, 11) itself.
   */
  public boolean contains(int newFrom, int newTo){
    return this.from <= newFrom && this.to >= newTo ;
  }

  /**
   * Ties go to the end. For 5..11, pos 8 gives left 3 and right 3, so it returns 11; pos 7 gives
   * left 2 and right 4, so it returns 5.
   */
  public int getAnchorPosition(int pos) {
    int left = pos - this.from;
    int right = this.to - pos;
    if (left - right >= 0) {
      return this.to;
    } else {
      return this.from;
    }
  }

  public AtRecord.AtUnit getAtUnit() {
    return atUnit;
  }

  public String getText() {
    return text;
  }
}
