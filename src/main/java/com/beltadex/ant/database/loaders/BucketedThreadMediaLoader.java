/*
 * Declares an empty outer class with an empty static nested class.
 */
package com.beltadex.ant.database.loaders;

public class BucketedThreadMediaLoader {
  public static class BucketedMediaSource {
  }
}
