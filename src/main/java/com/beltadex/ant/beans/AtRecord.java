/*
 * Pairs a list of mention units with the list of text ranges they occupy. AtUnit records whether a
 * piece is plain text, a mention of one recipient, or a mention of all members. Its Recipient
 * constructor works out which mention kind applies by comparing the recipient's serialized address
 * with MentionConstants.ALL_MEMBERS_ADDRESS. Both lists are stored as given and returned without
 * copying.
 */
package com.beltadex.ant.beans;

import com.beltadex.ant.recipients.Recipient;

import app.shared.core.mention.constant.MentionConstants;

import java.util.List;

public class AtRecord {
  private final List<AtUnit>      atUnits;
  private final List<AtRange> atRanges;

  public AtRecord(List<AtUnit> atUnits, List<AtRange> atRanges) {
    this.atUnits = atUnits;
    this.atRanges = atRanges;
  }

  public List<AtRange> getAtRanges() {
    return atRanges;
  }

  public List<AtUnit> getAtUnits() {
    return atUnits;
  }

  public static class AtUnit {

    /**
     * Prefix for toString, taken from the simple class name.
     */
    private static final String TAG = AtUnit.class.getSimpleName();
    /**
     * 是否为@某人or@全体
     */
    private Type   type;
    /**
     * 文本内容，纯文本或者@某人的内容
     */
    private String text;
    /**
     * @对象的昵称
     */
    private String userName;
    /**
     * @对象的id，in group。
     */
    private String userId;

    public String getText() {
      return text;
    }

    public Type getType() {
      return type;
    }

    public String getUserId() {
      return userId;
    }

    public String getUserName() {
      return userName;
    }

    @Override
    public String toString() {
      return TAG + ".toString ---type:" + type + " ---text:" + text + " ---userName:" + userName + " ---userId:" + userId;
    }

    public enum Type {
      TEXT,ONE,ALL
    }

    public AtUnit(Type type,String text, String userName, String userId) {
      this.type = type;
      this.text = text;
      this.userName = userName;
      this.userId = userId;
    }

    /**
     * Plain-text unit. userName and userId stay null.
     */
    public AtUnit(String text) {
      this.type = Type.TEXT;
      this.text = text;
    }

    /**
     * Recipient must be non-null with a non-null address, since both are dereferenced. The unit's
     * text is set to empty and its name and id come from the recipient.
     */
    public AtUnit (Recipient recipient){
      if (MentionConstants.ALL_MEMBERS_ADDRESS.equals(recipient.getAddress().serialize())){
        this.type = Type.ALL;
      }else {
        this.type = Type.ONE;
      }

        this.text = "";
        this.userName = recipient.getProfileName();
      this.userId = recipient.getAddress().serialize();
    }
  }
}
