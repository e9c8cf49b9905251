package com.beltadex.ant.search.model;

import com.beltadex.ant.recipients.Recipient;

import app.main.core.database.MessageTypes;

/**
 * A message found by a search: its conversation, the matching text and when it was sent and
 * received.
 */
public class MessageResult {

    public final Recipient recipient;
    public final String bodySnippet;
    public final long threadId;
    public final long sentTimestamp;
    public final long receivedTimestampMs;
    private final long type;

    public MessageResult(Recipient recipient, String bodySnippet, long threadId, long sentTimestamp,
                         long receivedTimestampMs, long type) {
        this.recipient = recipient;
        this.bodySnippet = bodySnippet;
        this.threadId = threadId;
        this.sentTimestamp = sentTimestamp;
        this.receivedTimestampMs = receivedTimestampMs;
        this.type = type;
    }

    public boolean isOutgoing() {
        return MessageTypes.isOutgoingMessageType(type);
    }
}
