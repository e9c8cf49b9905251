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

    public SignalServiceMessageSender(SignalServiceConfiguration configuration, CredentialsProvider credentials,
                                      SignalProtocolStoreImpl store, String userAgent,
                                      Optional<SignalServiceMessagePipe> pipe,
                                      Optional<SenderEventListener> eventListener,
                                      HttpClientFactory clientFactory)
    {
        this.pipe   = pipe;
        this.socket = new PushServiceSocket(configuration, credentials, userAgent);
    }

    /**
     * Sends a message to a user; the server queues it for each of the user's devices.
     *
     * @return the server's time when it took the message
     * @throws org.whispersystems.signalservice.api.push.exceptions.NotFoundException when no account has the number
     */
    public long sendMessage(SignalServiceAddress recipient, SignalServiceDataMessage message) throws IOException {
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

    /** Passes an operation done here to the account's other devices. */
    public void sendOperationMessage(org.whispersystems.signalservice.api.messages.multidevice.OperationMessage message)
            throws IOException
    {
        socket.syncOperation(message.getState());
    }
}
