// Stand-in for the messaging server's client library (signal-service-java): receives from the in-process server model.
package org.whispersystems.signalservice.api;

import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.api.util.UptimeSleepTimer;
import org.whispersystems.signalservice.api.websocket.ConnectivityListener;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.base.http.HttpClientFactory;

/**
 * Receives what the server holds for the device; its connection reports to the listener.
 */
public class SignalServiceMessageReceiver {

    private final PushServiceSocket    socket;
    private final ConnectivityListener connectivityListener;
    private final UptimeSleepTimer     sleepTimer;

    public SignalServiceMessageReceiver(SignalServiceConfiguration configuration, CredentialsProvider credentials,
                                        String userAgent, ConnectivityListener connectivityListener,
                                        UptimeSleepTimer sleepTimer, HttpClientFactory clientFactory)
    {
        this.socket               = new PushServiceSocket(configuration, credentials, userAgent);
        this.socket.setClientFactory(clientFactory);
        this.connectivityListener = connectivityListener;
        this.sleepTimer           = sleepTimer;
    }

    /** Opens the device's connection, over which messages come in as they arrive. */
    public SignalServiceMessagePipe createMessagePipe() throws IOException {
        return new SignalServiceMessagePipe(socket.connect(connectivityListener));
    }

    /**
     * Fetches the messages waiting for this device and hands each to callback; each one callback
     * took is then dropped from the server's queue.
     *
     * @return the messages fetched
     */
    public List<SignalServiceEnvelope> retrieveMessages(SignalServiceMessagePipe.MessagePipeCallback callback) throws IOException {
        List<SignalServiceEnvelope> envelopes = new ArrayList<>();
        for (MessagingServer.Envelope received : socket.retrieveMessages()) {
            SignalServiceEnvelope envelope = new SignalServiceEnvelope(received);
            callback.onMessage(envelope);
            socket.acknowledgeMessage(envelope.getSource(), envelope.getTimestamp());
            envelopes.add(envelope);
        }
        return envelopes;
    }

    /** The bytes of the attachment the server holds at location (the id a sender's upload got). */
    public byte[] retrieveAttachment(String location) throws IOException {
        return socket.downloadAttachment(location);
    }
}
