// Stand-in for the messaging server's client library (signal-service-java): a message as the server hands it to a device.
package org.whispersystems.signalservice.api.messages;

import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

import java.io.IOException;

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

    /** An envelope as the app kept it (its fields; content is the payload as text). */
    public SignalServiceEnvelope(int type, String source, String sourceDevice, long timestamp, long msgTime,
                                 String msgUUID, String convId, String content)
    {
        this(MessagingServer.envelope(type, source, sourceDevice, timestamp, msgTime, msgUUID, convId, content));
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

    /** The sender as an address. */
    public org.whispersystems.signalservice.api.push.SignalServiceAddress getSourceAddress() {
        return new org.whispersystems.signalservice.api.push.SignalServiceAddress(envelope.getSource());
    }

    /** The relay the message came through; this server relays through none. */
    public String getRelay() {
        return "";
    }

    /** The kind of client that sent it: every device of this server is an Android client (X-Device-Type 1). */
    public int getClientType() {
        return 1;
    }

    public boolean isPreKeySignalMessage() {
        return envelope.getType() == SignalServiceProtos.Envelope.Type.PREKEY_BUNDLE.getNumber();
    }

    public boolean isSimpleGroupMessage() {
        return envelope.getType() == SignalServiceProtos.Envelope.Type.SIMPLE_GROUP.getNumber();
    }

    public boolean isSystemPushType() {
        return envelope.getType() == SignalServiceProtos.Envelope.Type.SYSTEM_PUSH.getNumber();
    }

    public boolean isPingType() {
        return envelope.getType() == SignalServiceProtos.Envelope.Type.PING.getNumber();
    }

    /** This server carries a system push in the payload only ({@link #getLegacyMessage}), never as its own field. */
    public boolean hasSystemPushMessage() {
        return false;
    }

    public SignalServiceProtos.SystemPushMessage getSystemPushMessage() throws IOException {
        return SignalServiceProtos.SystemPushMessage.parseFrom(getLegacyMessage());
    }
}
