package org.whispersystems.signalservice.internal.util;

public class Util {
}
