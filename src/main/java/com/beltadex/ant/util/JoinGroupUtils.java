package com.beltadex.ant.util;

public class JoinGroupUtils {
  public static class Type {
  }
}
