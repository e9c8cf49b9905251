// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * The answer to a speech-to-text (or translation) request: its status ("200" when it worked) and the text.
 */
public class SpeechResponse {

    private String status;
    private String text;

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
