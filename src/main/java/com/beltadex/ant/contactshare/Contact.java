package com.beltadex.ant.contactshare;

public class Contact {
  public static class Phone {
  }
}
