// Stand-in for the messaging server's client library (signal-service-java): what a device sends to register or sign in.
package org.whispersystems.signalservice.internal.push;

/**
 * A device's registration or login request: the device's own secret (its password on the server
 * from then on), its registration id and name, and the account's identity and proof (login
 * password, emailed code, captcha answer, two-step password).
 */
public class AccountAttributes {

    /** The device's secret; the device authenticates with it once signed in. */
    final String  signalingKey;
    final int     registrationId;
    final boolean fetchesMessages;
    /** The profile key, Base64. */
    final String  profileKey;
    final String  deviceName;
    /** The code emailed to the account's address. */
    final String  verificationCode;
    /** The login password, as PasswordEncoder gives it. */
    final String  password;
    /** The account's email address, or what the user typed to sign in (email or phone). */
    final String  email;
    final String  mobile;
    /** The captcha the server set, and the user's answer to it. */
    final String  verKey;
    final String  captcha;
    String        inviteCode;
    /** The two-step password, as PasswordEncoder gives it. */
    String        stepVerificationPassword;

    public AccountAttributes(String signalingKey, int registrationId, boolean fetchesMessages, String profileKey,
                             String deviceName, String verificationCode, String password, String email)
    {
        this(signalingKey, registrationId, fetchesMessages, profileKey, deviceName, verificationCode, password, email,
             null, null, null);
    }

    public AccountAttributes(String signalingKey, int registrationId, boolean fetchesMessages, String profileKey,
                             String deviceName, String verificationCode, String password, String email,
                             String verKey, String captcha)
    {
        this(signalingKey, registrationId, fetchesMessages, profileKey, deviceName, verificationCode, password, email,
             null, verKey, captcha);
    }

    /** The form of a login that goes on from an earlier step, with the account's email or mobile. */
    public AccountAttributes(String signalingKey, int registrationId, boolean fetchesMessages, String profileKey,
                             String verificationCode, String password, String deviceName, String email, String mobile)
    {
        this(signalingKey, registrationId, fetchesMessages, profileKey, deviceName, verificationCode, password, email,
             mobile, null, null);
    }

    private AccountAttributes(String signalingKey, int registrationId, boolean fetchesMessages, String profileKey,
                              String deviceName, String verificationCode, String password, String email, String mobile,
                              String verKey, String captcha)
    {
        this.signalingKey     = signalingKey;
        this.registrationId   = registrationId;
        this.fetchesMessages  = fetchesMessages;
        this.profileKey       = profileKey;
        this.deviceName       = deviceName;
        this.verificationCode = verificationCode;
        this.password         = password;
        this.email            = email;
        this.mobile           = mobile;
        this.verKey           = verKey;
        this.captcha          = captcha;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setStepVerificationPassword(String stepVerificationPassword) {
        this.stepVerificationPassword = stepVerificationPassword;
    }
}
