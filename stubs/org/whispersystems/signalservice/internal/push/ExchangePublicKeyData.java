// Stand-in for the messaging server's client library (signal-service-java): the key-exchange answer.
package org.whispersystems.signalservice.internal.push;

/**
 * The server's half of the transport key exchange: its public key and the session id it opened.
 */
public class ExchangePublicKeyData {

    /** Base64 of the server's public key. */
    private String pb;
    private String sid;

    ExchangePublicKeyData(String pb, String sid) {
        this.pb  = pb;
        this.sid = sid;
    }

    public String getPb() {
        return pb;
    }

    public String getSid() {
        return sid;
    }
}
