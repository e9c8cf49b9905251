// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A login notice's body: when and where (device name, IP) the account signed in.
 */
public class PcLoginMessage {

    private long loginTime;
    private String deviceName;
    private String ip;

    public long getLoginTime() {
        return loginTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }
}
