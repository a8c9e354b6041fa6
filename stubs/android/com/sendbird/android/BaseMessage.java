// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
package com.sendbird.android;

/** Stand-in: a message of a channel, with its id and its creation time in epoch millis. */
public abstract class BaseMessage {
    private final long messageId;
    private final long createdAt;

    BaseMessage(long messageId, long createdAt) {
        this.messageId = messageId;
        this.createdAt = createdAt;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
