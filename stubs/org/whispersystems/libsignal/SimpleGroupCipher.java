package org.whispersystems.libsignal;

public class SimpleGroupCipher {
}
