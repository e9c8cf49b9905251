/*
 * UrlUtils extends Exception and nests an empty ParseException, which also extends Exception.
 */
package com.beltadex.ant.util;

public class UrlUtils extends Exception {
  public static class ParseException extends Exception {
  }
}
