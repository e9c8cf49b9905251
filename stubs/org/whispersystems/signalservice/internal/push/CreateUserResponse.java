// Stand-in for the messaging server's client library (signal-service-java): the account an operator created.
package org.whispersystems.signalservice.internal.push;

/** An account an operator created: its number and the code it signs in with. */
public class CreateUserResponse {

    private String number;
    private String verificationCode;

    public CreateUserResponse() {
    }

    public CreateUserResponse(String number, String verificationCode) {
        this.number           = number;
        this.verificationCode = verificationCode;
    }

    public String getNumber() {
        return number;
    }

    public String getVerificationCode() {
        return verificationCode;
    }
}
