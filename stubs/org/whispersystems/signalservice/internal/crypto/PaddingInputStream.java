package org.whispersystems.signalservice.internal.crypto;

public class PaddingInputStream {
}
