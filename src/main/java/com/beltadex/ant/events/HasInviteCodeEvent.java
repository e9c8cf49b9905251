package com.beltadex.ant.events;

/**
 * Whether the account was registered with an invite code.
 */
public class HasInviteCodeEvent {

    public final boolean hasInviteCode;

    public HasInviteCodeEvent(boolean hasInviteCode) {
        this.hasInviteCode = hasInviteCode;
    }
}
