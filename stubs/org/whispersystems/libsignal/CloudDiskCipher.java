package org.whispersystems.libsignal;

public class CloudDiskCipher {
}
