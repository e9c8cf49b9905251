// Stand-in for the messaging server's client library (signal-service-java): sends to the in-process server model.
package org.whispersystems.signalservice.api;

import com.beltadex.ant.crypto.storage.SignalProtocolStoreImpl;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.messages.multidevice.CloudKeyChangeMessage;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.IdentityKeyStore;
import org.whispersystems.signalservice.api.crypto.UntrustedIdentityException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.core.base.http.HttpClientFactory;
import app.core.base.sender.SenderEventListener;

/**
 * Sends over the device's connection to the server.
 */
public class SignalServiceMessageSender {

    /** The connection as it was when the sender was made; absent when the device was not connected. */
    private final Optional<SignalServiceMessagePipe> pipe;
    private final PushServiceSocket                  socket;
    private final SignalProtocolStoreImpl            store;

    public SignalServiceMessageSender(SignalServiceConfiguration configuration, CredentialsProvider credentials,
                                      SignalProtocolStoreImpl store, String userAgent,
                                      Optional<SignalServiceMessagePipe> pipe,
                                      Optional<SenderEventListener> eventListener,
                                      HttpClientFactory clientFactory)
    {
        this.pipe   = pipe;
        this.socket = new PushServiceSocket(configuration, credentials, userAgent);
        this.store  = store;
    }

    /**
     * Sends a message to a user; the server queues it for each of the user's devices.
     *
     * @return the server's time when it took the message
     * @throws org.whispersystems.signalservice.api.push.exceptions.NotFoundException when no account has the number
     * @throws UntrustedIdentityException when the user's identity key is not the one trusted for them
     */
    public long sendMessage(SignalServiceAddress recipient, SignalServiceDataMessage message) throws IOException {
        checkIdentity(recipient);
        return socket.sendMessage(recipient.getNumber(), message.getTimestamp(), message.getMsgUUID(), JsonUtil.toJson(message));
    }

    /** Uploads an attachment's bytes; the pointer returned goes into the message that carries it. */
    public SignalServiceAttachmentPointer uploadAttachment(byte[] data, String contentType, String fileName, boolean voiceNote,
                                                           int width, int height, long duration) throws IOException
    {
        String id = socket.uploadAttachment(data, contentType);
        return new SignalServiceAttachmentPointer(id, contentType, data.length, fileName, voiceNote, width, height, duration);
    }

    /** Tells the user that its messages sent at timestamps were read. */
    public void sendReadReceipt(SignalServiceAddress recipient, List<Long> timestamps) throws IOException {
        socket.sendReadReceipt(recipient.getNumber(), timestamps);
    }

    /**
     * Reports the device online (1) or offline (0). Presence goes only over the connection.
     *
     * @return the server's time when it took the report
     * @throws IOException "No connection!" when the device is not connected
     */
    public long sendOnlineStatus(int status) throws IOException {
        if (!pipe.isPresent()) {
            throw new IOException("No connection!");
        }
        return pipe.get().sendOnlineStatus(status);
    }

    /**
     * Passes this device's conversations (recipients → unread count) to the account's other
     * devices.
     */
    public void sendConversationsUpdate(Map<String, Integer> unreadCounts) throws IOException {
        socket.syncConversations(unreadCounts);
    }

    /** Passes the profile key to the account's other devices. */
    public void sendProfileKeyUpdate(byte[] profileKey) throws IOException {
        socket.syncProfileKey(profileKey);
    }

    /** Passes a conversation's pin state (top 1 pinned, 0 not; set at time) to the account's other devices. */
    public void sendTopUpdate(String address, int top, long time) throws IOException {
        socket.syncTop(address, top, time);
    }

    /** Passes a change of the cloud disk to the account's other devices. */
    public void sendCloudKeyChange(CloudKeyChangeMessage message) throws IOException {
        socket.syncCloudKeyChange(message.getCloudKeyChange().getHaveCloud(), String.valueOf(message.getCloudKeyChange().getType()));
    }

    /**
     * Uploads each stream attachment and gives its pointer: the server's id, a key of its own and
     * the SHA-256 digest of the bytes uploaded.
     */
    public List<org.whispersystems.signalservice.internal.push.SignalServiceProtos.AttachmentPointer> createAttachmentPointers(
            Optional<List<org.whispersystems.signalservice.api.messages.SignalServiceAttachment>> attachments, int type)
            throws IOException
    {
        List<org.whispersystems.signalservice.internal.push.SignalServiceProtos.AttachmentPointer> pointers = new java.util.ArrayList<>();
        if (!attachments.isPresent()) return pointers;
        for (org.whispersystems.signalservice.api.messages.SignalServiceAttachment attachment : attachments.get()) {
            if (!attachment.isStream()) continue;
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            try (java.io.InputStream in = attachment.asStream().getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) data.write(buffer, 0, read);
            }
            String id = socket.uploadAttachment(data.toByteArray(), attachment.getContentType());
            byte[] key = new byte[32];
            new java.security.SecureRandom().nextBytes(key);
            byte[] digest;
            try {
                digest = java.security.MessageDigest.getInstance("SHA-256").digest(data.toByteArray());
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new AssertionError(e);
            }
            pointers.add(new org.whispersystems.signalservice.internal.push.SignalServiceProtos.AttachmentPointer(id, key, digest));
        }
        return pointers;
    }

    /**
     * The recipient's published identity key must be the one the store trusts for them (a first
     * key is trusted and kept); a changed key is kept as changed and the message is not sent.
     */
    private void checkIdentity(SignalServiceAddress recipient) throws IOException {
        byte[] published = socket.getIdentityKey(recipient.getNumber());
        if (published == null) return;
        try {
            IdentityKey identityKey = new IdentityKey(published, 0);
            SignalProtocolAddress address = new SignalProtocolAddress(recipient.getNumber(), 1);
            if (!store.isTrustedIdentity(address, identityKey, IdentityKeyStore.Direction.SENDING)) {
                store.saveIdentity(address, identityKey);
                throw new UntrustedIdentityException(recipient.getNumber(), identityKey);
            }
            store.saveIdentity(address, identityKey);
        } catch (InvalidKeyException e) {
            throw new IOException(e);
        }
    }

    /** Passes an operation done here to the account's other devices. */
    public void sendOperationMessage(org.whispersystems.signalservice.api.messages.multidevice.OperationMessage message)
            throws IOException
    {
        socket.syncOperation(message.getState());
    }
}
