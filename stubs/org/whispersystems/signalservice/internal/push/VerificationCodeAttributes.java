// Stand-in for the messaging server's client library (signal-service-java): a request for a verification code.
package org.whispersystems.signalservice.internal.push;

/**
 * Where a verification code goes ("email" or "sms" with the number and its country code) and
 * what it is for: 5 resetting the login password, 9 registering or signing in by email, 10
 * confirming a login on a new device (and the other purposes of the settings screens).
 */
public class VerificationCodeAttributes {

    final String channel;
    final String address;
    final String countryCode;
    final int    purpose;

    public VerificationCodeAttributes(String channel, String address, String countryCode, int purpose) {
        this.channel     = channel;
        this.address     = address;
        this.countryCode = countryCode;
        this.purpose     = purpose;
    }

    /** The same, from a client that names its platform and may carry a captcha answer (not asked for codes). */
    public VerificationCodeAttributes(String channel, String address, String countryCode, int purpose,
                                      String platform, String verKey, String captcha)
    {
        this(channel, address, countryCode, purpose);
    }
}
