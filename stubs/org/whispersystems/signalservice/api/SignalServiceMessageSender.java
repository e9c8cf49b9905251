// Stand-in for the messaging server's client library (signal-service-java): sends to the in-process server model.
package org.whispersystems.signalservice.api;

import com.beltadex.ant.crypto.storage.SignalProtocolStoreImpl;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;

import java.io.IOException;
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
}
