// Stand-in for the messaging server's client library (signal-service-java): receives from the in-process server model.
package org.whispersystems.signalservice.api;

import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.api.util.UptimeSleepTimer;
import org.whispersystems.signalservice.api.websocket.ConnectivityListener;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;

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
        this.connectivityListener = connectivityListener;
        this.sleepTimer           = sleepTimer;
    }
}
