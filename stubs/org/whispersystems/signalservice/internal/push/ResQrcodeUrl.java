// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A group's QR code: where it points and until when it is valid.
 */
public class ResQrcodeUrl {

    private long   expried;
    private String qrcodeUrl;

    public long getExpried() {
        return expried;
    }

    public void setExpried(long expried) {
        this.expried = expried;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }
}
