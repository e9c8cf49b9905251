package com.beltadex.ant.util;

public class LRUCache<T, U> {
}
