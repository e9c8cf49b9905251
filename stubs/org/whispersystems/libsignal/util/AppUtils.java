package org.whispersystems.libsignal.util;

public class AppUtils {
}
