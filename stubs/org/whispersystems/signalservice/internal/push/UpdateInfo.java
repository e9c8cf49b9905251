// Stand-in for the messaging server's client library (signal-service-java): the update check's answer.
package org.whispersystems.signalservice.internal.push;

import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * The server's answer to checkUpdateApk: the newest release it holds and how urgent it is for the
 * asking client. The app also stores it as JSON, so the field names are the wire names.
 */
public class UpdateInfo {

    /** 0 = the client is current, 1 = a newer release exists, 2 = the client is too old to go on. */
    private int     updateStatus;
    private String  version;
    /** Where the release can be downloaded; set only when there is one to download. */
    private String  url;
    /** The release notes shown in the update dialog. */
    private String  msg;
    private String  websiteAddress;
    /** The enterprise licence of the server; null when the server issues none. */
    private License license;

    UpdateInfo(int updateStatus, String version, String url, String msg, String websiteAddress) {
        this.updateStatus   = updateStatus;
        this.version        = version;
        this.url            = url;
        this.msg            = msg;
        this.websiteAddress = websiteAddress;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public License getLicense() {
        return license;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * An enterprise server's licence, in the encrypted form the server sends it.
     */
    public static class License {

        private String appid;
        /** The encrypted expiry time. */
        private String expired;
        /** The encrypted list of licensed features. */
        private String featureList;
        /** The fingerprint the feature list is checked against. */
        private String fgprt;

        public String getAppid() {
            return appid;
        }

        public String getExpired() {
            return expired;
        }

        public String getFeatureList() {
            return featureList;
        }

        public String getFgprt() {
            return fgprt;
        }
    }
}
