package com.beltadex.ant.mms;

public class ImageModel {
  public static class UriImageModel {
  }
}
