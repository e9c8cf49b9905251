// Stand-in for the messaging server's client library (signal-service-java): the device's open connection to the in-process server model.
package org.whispersystems.signalservice.api;

import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.io.IOException;

/**
 * The device's connection to the server, over which presence goes out and messages come in.
 */
public class SignalServiceMessagePipe {

    private final MessagingServer.Connection connection;

    SignalServiceMessagePipe(MessagingServer.Connection connection) {
        this.connection = connection;
    }

    /** Reports the device online (1) or offline (0); returns the server's time. */
    long sendOnlineStatus(int status) throws IOException {
        return MessagingServer.get().updatePresence(connection, status);
    }

    /** Closes the connection; its connectivity listener hears onDisconnected. */
    public void disconnect() {
        MessagingServer.get().disconnect(connection);
    }
}
