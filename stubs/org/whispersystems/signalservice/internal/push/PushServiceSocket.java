// Stand-in for the messaging server's client library (signal-service-java): the client's transport, which hands each request to the in-process server model (MessagingServer).
package org.whispersystems.signalservice.internal.push;

import org.whispersystems.libsignal.logging.Log;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.AppUtils;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries requests to the server configured in the app's settings. Every request goes with the
 * common headers, the transport session id and the current credentials.
 */
public class PushServiceSocket {

    private static final String TAG = PushServiceSocket.class.getSimpleName();

    /** The transport session the key exchange opened; sent with every request. */
    public static volatile String sid;

    private static final Map<String, String> commonHeaders = new HashMap<>();

    private final SignalServiceConfiguration configuration;
    private final CredentialsProvider        credentials;
    private final String                     userAgent;

    public PushServiceSocket(SignalServiceConfiguration configuration, CredentialsProvider credentials, String userAgent) {
        this.configuration = configuration;
        this.credentials   = credentials;
        this.userAgent     = userAgent;
    }

    /** Headers sent with every request from now on (device model, client version, system). */
    public static void setCommonRequestHeaders(Map<String, String> headers) {
        synchronized (commonHeaders) {
            commonHeaders.clear();
            commonHeaders.putAll(headers);
        }
    }

    public UserConfig getConfig() throws IOException {
        return MessagingServer.get().getConfig(newRequest("/v1/config"));
    }

    public void statistics(int action, int oldVersionCode, int versionCode, String versionName) throws IOException {
        MessagingServer.get().statistics(newRequest("/v1/statistics"), action, oldVersionCode, versionCode, versionName);
    }

    public UpdateInfo checkUpdate(String clientVersion) throws IOException {
        return MessagingServer.get().checkUpdate(newRequest("/v1/update"), clientVersion);
    }

    public ExchangePublicKeyData exchangePublicKey(String signedPublicKey, String nonce) throws IOException {
        return MessagingServer.get().exchangePublicKey(newRequest("/v1/keys/exchange"), signedPublicKey, nonce);
    }

    public void readMentions(List<ReadMetion> reads) throws IOException {
        MessagingServer.get().readMentions(newRequest("/v1/messages/mentions/read"), reads);
    }

    public List<ResponseDelCacheMsg.DeleteMessages> deleteCachedMessages(ResponseDelCacheMsg acks) throws IOException {
        return MessagingServer.get().deleteCachedMessages(newRequest("/v1/messages/cache"), acks);
    }

    public void setSignedPreKey(SignedPreKeyRecord signedPreKey) throws IOException {
        MessagingServer.get().setSignedPreKey(newRequest("/v2/keys/signed"), signedPreKey.getId(),
                                              signedPreKey.getKeyPair().getPublicKey().serialize(), signedPreKey.getSignature());
    }

    public int sendNotices() throws IOException {
        return MessagingServer.get().sendNotices(newRequest("/v1/notices"));
    }

    public void syncConversations(Map<String, Integer> unreadCounts) throws IOException {
        MessagingServer.get().syncConversations(newRequest("/v1/messages/sync/conversations"), unreadCounts);
    }

    /**
     * A request to the configured server, as it would go out now.
     *
     * @throws PushNetworkException when the settings name no server
     */
    private MessagingServer.Request newRequest(String path) throws PushNetworkException {
        String url = configuration.getServiceUrl();
        if (url == null || url.isEmpty()) {
            throw new PushNetworkException("No server address");
        }
        Map<String, String> headers;
        synchronized (commonHeaders) {
            headers = new HashMap<>(commonHeaders);
        }
        headers.put("X-Signal-Agent", userAgent);
        if (AppUtils.isDebug()) {
            Log.d(TAG, url + path);
        }
        return new MessagingServer.Request(url, headers, sid, credentials.getUser(), credentials.getPassword(),
                                           credentials.getDeviceId());
    }
}
