package org.whispersystems.signalservice.internal.push.http;

public class AttachmentCipherOutputStreamFactory {
}
