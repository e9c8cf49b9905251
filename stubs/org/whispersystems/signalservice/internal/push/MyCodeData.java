// Stand-in for the messaging server's client library (signal-service-java): the account's QR code.
package org.whispersystems.signalservice.internal.push;

/**
 * The code a QR code of the account carries, and when it expires (server time, ms), unless it
 * stays valid for good.
 */
public class MyCodeData {

    private String  code;
    private long    expire;
    private boolean foreverTime;

    public MyCodeData(String code, long expire, boolean foreverTime) {
        this.code        = code;
        this.expire      = expire;
        this.foreverTime = foreverTime;
    }

    public String getCode() {
        return code;
    }

    public long getExpire() {
        return expire;
    }

    public boolean isForeverTime() {
        return foreverTime;
    }
}
