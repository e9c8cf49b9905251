package com.beltadex.ant.util;

public class LifecycleDelegate {
}
