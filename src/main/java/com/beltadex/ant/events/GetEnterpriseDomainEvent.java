package com.beltadex.ant.events;

/**
 * Result of looking up the enterprise (image) domain.
 */
public class GetEnterpriseDomainEvent {

    public final boolean success;

    public GetEnterpriseDomainEvent(boolean success) {
        this.success = success;
    }
}
