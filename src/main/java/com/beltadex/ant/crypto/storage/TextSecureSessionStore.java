package com.beltadex.ant.crypto.storage;

public class TextSecureSessionStore {
}
