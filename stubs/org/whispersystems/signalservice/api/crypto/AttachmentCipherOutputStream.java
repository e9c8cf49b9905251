package org.whispersystems.signalservice.api.crypto;

public class AttachmentCipherOutputStream {
}
