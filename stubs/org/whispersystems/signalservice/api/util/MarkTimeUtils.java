package org.whispersystems.signalservice.api.util;

public class MarkTimeUtils {
}
