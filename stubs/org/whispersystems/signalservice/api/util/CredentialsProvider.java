// Stand-in for the messaging server's client library (signal-service-java): the credentials a client sends.
package org.whispersystems.signalservice.api.util;

/**
 * Supplies the credentials each request to the server is made with: the account (number, or the
 * email while logging in), its password for this device, the device id, the signaling key and
 * the client version.
 */
public interface CredentialsProvider {

    String getUser();

    void setUser(String user);

    String getPassword();

    void setPassword(String password);

    String getSignalingKey();

    void setSignalingKey(String signalingKey);

    String getVersion();

    void setVersion(String version);

    String getDeviceId();

    void setDeviceId(String deviceId);
}
