/*
 * Mutable record tying a member address to a group id and a nickname within that group.
 */
package com.beltadex.ant.beans;

public class GroupMember {

  private String address;
  private String nickName;
  private String groupId;

  /**
   * Argument order is address, groupId, nickName, which differs from the field order; swapping the
   * last two compiles without error.
   */
  public GroupMember(String address, String groupId, String nickName) {
    this.address = address;
    this.groupId = groupId;
    this.nickName = nickName;
  }

  public String getAddress() {
    return address;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getNickName() {
    return nickName;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }
}
