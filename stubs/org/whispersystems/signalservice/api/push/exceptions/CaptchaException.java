// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The server wants a captcha answered before it goes on; the message is the challenge, as the
 * JSON of a VerKeyResponse.
 */
public class CaptchaException extends NonSuccessfulResponseCodeException {

    public CaptchaException(String challengeJson) {
        super(challengeJson);
    }
}
