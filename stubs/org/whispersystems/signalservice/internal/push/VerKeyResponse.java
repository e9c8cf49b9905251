// Stand-in for the messaging server's client library (signal-service-java): a captcha the server sets.
package org.whispersystems.signalservice.internal.push;

/**
 * A captcha: its key, and the question to answer. The next login attempt sends the key and the
 * answer back (AccountAttributes' verKey and captcha). Field names are the JSON names.
 */
public class VerKeyResponse {

    private String verKey;
    private String question;

    VerKeyResponse(String verKey, String question) {
        this.verKey   = verKey;
        this.question = question;
    }

    public String getVerKey() {
        return verKey;
    }

    public String getQuestion() {
        return question;
    }
}
