// Stand-in for the messaging server's client library (signal-service-java): what the server knows of an address it sent a code to.
package org.whispersystems.signalservice.internal.push;

import java.io.Serializable;

/**
 * The answer to a code sent for registration or login: whether the address belongs to an account
 * already, whether that account has a login password, and whether it has a two-step password.
 */
public class CheckAccountResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean register;
    private final boolean password;
    private final boolean stepVerification;

    CheckAccountResponse(boolean register, boolean password, boolean stepVerification) {
        this.register         = register;
        this.password         = password;
        this.stepVerification = stepVerification;
    }

    /** True when an account has this address: the code then signs in rather than registers. */
    public boolean isRegister() {
        return register;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isStepVerification() {
        return stepVerification;
    }
}
