package com.beltadex.ant.util.concurrent;

public class ListenableFuture<T> {
  public static class IdentityObserver<T> {
  }
  public static class Listener<T> {
  }
}
