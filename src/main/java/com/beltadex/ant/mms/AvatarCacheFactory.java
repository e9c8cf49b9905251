package com.beltadex.ant.mms;

public class AvatarCacheFactory {
}
