// Stand-in for the messaging server's client library (signal-service-java): the device's open connection to the in-process server model.
package org.whispersystems.signalservice.api;

import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The device's connection to the server, over which presence goes out and messages come in.
 */
public class SignalServiceMessagePipe {

    private final MessagingServer.Connection connection;

    SignalServiceMessagePipe(MessagingServer.Connection connection) {
        this.connection = connection;
    }

    /**
     * Waits up to timeout for the next message for this device and hands it to callback; once
     * callback returns (the message is stored) the server drops it from the device's queue.
     *
     * @return the message, or null when none came in time
     * @throws IOException when the connection is closed, or what callback threw (the message stays queued)
     */
    public SignalServiceEnvelope read(long timeout, TimeUnit unit, MessagePipeCallback callback) throws IOException {
        MessagingServer.Envelope received = MessagingServer.get().read(connection, unit.toMillis(timeout));
        if (received == null) {
            return null;
        }
        SignalServiceEnvelope envelope = new SignalServiceEnvelope(received);
        callback.onMessage(envelope);
        MessagingServer.get().acknowledge(connection, received);
        return envelope;
    }

    /** Reports the device online (1) or offline (0); returns the server's time. */
    long sendOnlineStatus(int status) throws IOException {
        return MessagingServer.get().updatePresence(connection, status);
    }

    /** Closes the connection; its connectivity listener hears onDisconnected. */
    public void disconnect() {
        MessagingServer.get().disconnect(connection);
    }

    /** Takes each message that comes in. */
    public interface MessagePipeCallback {
        void onMessage(SignalServiceEnvelope envelope) throws IOException;
    }
}
