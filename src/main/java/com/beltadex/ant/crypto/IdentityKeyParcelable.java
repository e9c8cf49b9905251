package com.beltadex.ant.crypto;

public class IdentityKeyParcelable {
}
