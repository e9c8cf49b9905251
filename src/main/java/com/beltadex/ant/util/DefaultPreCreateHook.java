package com.beltadex.ant.util;

public class DefaultPreCreateHook {
}
