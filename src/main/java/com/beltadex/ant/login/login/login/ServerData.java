package com.beltadex.ant.login.login.login;

/**
 * Branding of a chosen (enterprise) server, stored as JSON in PreferenceUtil's server data.
 */
public class ServerData {

    private int imageLogo;
    private String appName;
    private String appInfo;

    public ServerData(int imageLogo, String appName, String appInfo) {
        this.imageLogo = imageLogo;
        this.appName = appName;
        this.appInfo = appInfo;
    }

    /** Drawable resource id of the server's logo. */
    public int getImageLogo() {
        return imageLogo;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppInfo() {
        return appInfo;
    }
}
