// Stand-in for the messaging server's client library (signal-service-java): the account's configuration.
package org.whispersystems.signalservice.internal.push;

/**
 * The server's configuration for the signed-in account (getConfig).
 */
public class UserConfig {

    /** True when the account still has to enter an invite code before it may be used. */
    private boolean inviteCodeRegistered;

    UserConfig(boolean inviteCodeRegistered) {
        this.inviteCodeRegistered = inviteCodeRegistered;
    }

    public boolean isInviteCodeRegistered() {
        return inviteCodeRegistered;
    }
}
