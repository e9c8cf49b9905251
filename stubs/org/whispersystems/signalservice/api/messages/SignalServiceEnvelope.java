// Stand-in for the messaging server's client library (signal-service-java): a message as the server hands it to a device.
package org.whispersystems.signalservice.api.messages;

import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.nio.charset.StandardCharsets;

/**
 * A message from the server's queue for this device: who sent it from which device, when, its
 * id, its conversation and its payload.
 */
public class SignalServiceEnvelope {

    /** Envelope type of a message from one user to another (SignalServiceProtos.Envelope.Type CIPHERTEXT). */
    private static final int CIPHERTEXT = 1;

    private final MessagingServer.Envelope envelope;

    public SignalServiceEnvelope(MessagingServer.Envelope envelope) {
        this.envelope = envelope;
    }

    public int getType() {
        return envelope.getType();
    }

    /** The sender's number. */
    public String getSource() {
        return envelope.getSource();
    }

    public int getSourceDevice() {
        return Integer.parseInt(envelope.getSourceDevice());
    }

    /** When the sender sent it (the sender's clock). */
    public long getTimestamp() {
        return envelope.getTimestamp();
    }

    /** When the server took it. */
    public long getMsgTime() {
        return envelope.getMsgTime();
    }

    public String getMsgUUID() {
        return envelope.getMsgUUID();
    }

    /** The conversation: the sender, or the peer for a copy of a message this account sent from another device. */
    public String getConvId() {
        return envelope.getConvId();
    }

    /** The payload. */
    public byte[] getLegacyMessage() {
        return envelope.getContent() == null ? null : envelope.getContent().getBytes(StandardCharsets.UTF_8);
    }

    public boolean isSignalMessage() {
        return envelope.getType() == CIPHERTEXT;
    }
}
