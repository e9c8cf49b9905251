package com.beltadex.ant.crypto;

public class SessionUtil {
}
