// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
package com.sendbird.android;

import org.json.JSONObject;

/**
 * Stand-in: a text message sent by a user, read from
 * {"message_id","message","created_at","sender":{"user_id","nickname"}}.
 */
public class UserMessage extends BaseMessage {
    private final String message;
    private final User sender;

    UserMessage(long messageId, long createdAt, String message, User sender) {
        super(messageId, createdAt);
        this.message = message;
        this.sender = sender;
    }

    static UserMessage fromJson(JSONObject json) {
        JSONObject sender = json.optJSONObject("sender");
        return new UserMessage(json.optLong("message_id"), json.optLong("created_at"),
                json.optString("message"), sender != null ? User.fromJson(sender) : new User("", ""));
    }

    public String getMessage() {
        return message;
    }

    public User getSender() {
        return sender;
    }
}
