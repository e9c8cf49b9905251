// Stand-in for the messaging server's client library (signal-service-java): credentials held in memory.
package org.whispersystems.signalservice.internal.util;

import org.whispersystems.signalservice.api.util.CredentialsProvider;

/**
 * Credentials fixed when the account manager is made; the login screens change them as the
 * server tells them the account and device.
 */
public class StaticCredentialsProvider implements CredentialsProvider {

    private String user;
    private String password;
    private String signalingKey;
    private String version;
    private String deviceId;

    public StaticCredentialsProvider(String user, String password, String signalingKey) {
        this.user         = user;
        this.password     = password;
        this.signalingKey = signalingKey;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getSignalingKey() {
        return signalingKey;
    }

    @Override
    public void setSignalingKey(String signalingKey) {
        this.signalingKey = signalingKey;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
