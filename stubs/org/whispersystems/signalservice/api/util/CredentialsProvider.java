package org.whispersystems.signalservice.api.util;

public interface CredentialsProvider {
}
