// Stand-in for the messaging server's client library (signal-service-java): a text the server sends in several languages.
package org.whispersystems.signalservice.internal.push;

/**
 * A notice or title in English, simplified and traditional Chinese, read from the server's JSON
 * (field names en, zh_CN, zh_TW, defaultLanguage); defaultLanguage is the text for any other
 * language.
 */
public class AntNoticeLanguages {

    private String en;
    private String zh_CN;
    private String zh_TW;
    private String defaultLanguage;

    public String getEn() {
        return en;
    }

    public String getZh_CN() {
        return zh_CN;
    }

    public String getZh_TW() {
        return zh_TW;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }
}
