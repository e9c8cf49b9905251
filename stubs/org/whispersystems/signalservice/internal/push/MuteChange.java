// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push (42): the account muted a conversation (target) on another device; mute is until when, state on (1) or off (0).
 */
public class MuteChange {

    private String target;
    private long mute;
    private long state;

    public String getTarget() {
        return target;
    }

    public long getMute() {
        return mute;
    }

    public long getState() {
        return state;
    }
}
