package com.beltadex.ant.util.concurrent;

public class SettableFuture<T> {
}
