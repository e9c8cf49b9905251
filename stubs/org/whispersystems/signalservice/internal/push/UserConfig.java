// Stand-in for the messaging server's client library (signal-service-java): the account's configuration.
package org.whispersystems.signalservice.internal.push;

/**
 * The server's configuration for the signed-in account (getConfig).
 */
public class UserConfig {

    /** True when the server runs on invite codes (new accounts take one; accounts give them out). */
    private boolean inviteCodeRegistered;

    UserConfig(boolean inviteCodeRegistered) {
        this.inviteCodeRegistered = inviteCodeRegistered;
    }

    public boolean isInviteCodeRegistered() {
        return inviteCodeRegistered;
    }
}
