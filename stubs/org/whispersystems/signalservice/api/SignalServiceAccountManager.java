// Stand-in for the messaging server's client library (signal-service-java): the account API, served by the in-process server model.
package org.whispersystems.signalservice.api;

import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;
import org.whispersystems.signalservice.internal.push.ExchangePublicKeyData;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;
import org.whispersystems.signalservice.internal.push.ReadMetion;
import org.whispersystems.signalservice.internal.push.ResponseDelCacheMsg;
import org.whispersystems.signalservice.internal.push.UpdateInfo;
import org.whispersystems.signalservice.internal.push.UserConfig;

import java.io.IOException;
import java.util.List;

import app.core.base.http.HttpClientFactory;

/**
 * The account's requests to the server, made with the credentials it was given.
 */
public class SignalServiceAccountManager {

    private final PushServiceSocket socket;

    public SignalServiceAccountManager(SignalServiceConfiguration configuration, CredentialsProvider credentials,
                                       String userAgent, HttpClientFactory clientFactory)
    {
        this.socket = new PushServiceSocket(configuration, credentials, userAgent);
    }

    /** The server's configuration for the signed-in account. */
    public UserConfig getConfig() throws IOException {
        return socket.getConfig();
    }

    /** Reports an install (action 0) or upgrade of the client. */
    public void statistics(int action, int oldVersionCode, int versionCode, String versionName) throws IOException {
        socket.statistics(action, oldVersionCode, versionCode, versionName);
    }

    /** The newest release and whether this client version has to, or may, update to it. */
    public UpdateInfo checkUpdateApk(String clientVersion) throws IOException {
        return socket.checkUpdate(clientVersion);
    }

    /** Opens a transport session with the client's signed public key; see KeyManager. */
    public ExchangePublicKeyData exchangePublicKey(String signedPublicKey, String nonce) throws IOException {
        return socket.exchangePublicKey(signedPublicKey, nonce);
    }

    /** Tells the server which messages that mentioned the user have been read. */
    public void readMetion(List<ReadMetion> reads) throws IOException {
        socket.readMentions(reads);
    }

    /** Drops stored messages from this device's queue on the server; answers each with its status. */
    public List<ResponseDelCacheMsg.DeleteMessages> delCacheMsg(ResponseDelCacheMsg acks) throws IOException {
        return socket.deleteCachedMessages(acks);
    }

    /** Registers this device's signed pre-key in place of the one it had. */
    public void setSignedPreKey(SignedPreKeyRecord signedPreKey) throws IOException {
        socket.setSignedPreKey(signedPreKey);
    }

    /** Has the server send this device the system notices it has not had; returns how many. */
    public int getNotices() throws IOException {
        return socket.sendNotices();
    }
}
