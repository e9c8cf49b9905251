// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A request to translate a text into the language with the code given.
 */
public class Translate {

    private String sourceText;
    private String code;

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
