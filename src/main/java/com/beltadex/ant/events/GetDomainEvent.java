package com.beltadex.ant.events;

/**
 * Result of looking up the server's API and file domains.
 */
public class GetDomainEvent {

    public final boolean success;

    public GetDomainEvent(boolean success) {
        this.success = success;
    }
}
