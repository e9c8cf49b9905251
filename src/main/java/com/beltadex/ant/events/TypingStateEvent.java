package com.beltadex.ant.events;

/**
 * Someone is typing in a conversation: convId names the conversation, number/username/deviceId
 * the typist, timestamp when the typing was reported.
 */
public class TypingStateEvent {

    public final String convId;
    public final String number;
    public final String username;
    public final int deviceId;
    public final long timestamp;

    public TypingStateEvent(String convId, String number, String username, int deviceId, long timestamp) {
        this.convId = convId;
        this.number = number;
        this.username = username;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
    }
}
