/*
 * A text cell whose every constructor ends in the two-argument one, which builds the superclass
 * cell and then turns the text blue; one constructor also keeps the user record whose name it
 * shows.
 */
package com.beltadex.ant.ui.chat.cellText;

import android.graphics.Color;

import com.beltadex.ant.beans.AtRecord;

public class UserNameCell extends ColorTextCell {

  private static final long serialVersionUID = 90745655000732280L;
  /**
   * 保存当前name的用户信息
   */
  public AtRecord.AtUnit userInfo;

  public UserNameCell() {
    this(3);
  }

  public final void applyColor(int size, String content) {
    setTextColor(Color.BLUE);
  }

  public UserNameCell(AtRecord.AtUnit userInfo) {
    this(3, userInfo.getUserName());
    // Assigned only after the chained constructors return, so userInfo is still null while
    // applyColor runs.
    this.userInfo = userInfo;
  }

  public UserNameCell(int size) {
    this(size, null);
  }

  public UserNameCell(int size, String content) {
    super(size, content);
    applyColor(size, content);
  }
}
