// Stand-in for the messaging server's client library: a message not sent because the recipient's identity key changed.
package org.whispersystems.signalservice.api.crypto;

import org.whispersystems.libsignal.IdentityKey;

import java.io.IOException;

/**
 * The recipient's identity key is not the one trusted for them (it changed), so the message was
 * not sent. An IOException here, so that the send jobs give the message up as failed.
 */
public class UntrustedIdentityException extends IOException {

    private final IdentityKey identityKey;

    public UntrustedIdentityException(String number, IdentityKey identityKey) {
        super("Untrusted identity key for " + number);
        this.identityKey = identityKey;
    }

    public IdentityKey getIdentityKey() {
        return identityKey;
    }
}
