// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
package com.sendbird.android;

import org.json.JSONObject;

/** Stand-in: a chat user, read from {"user_id","nickname"}. */
public class User {
    private final String userId;
    private final String nickname;

    User(String userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    static User fromJson(JSONObject json) {
        String id = json.optString("user_id");
        return new User(id, json.optString("nickname", id));
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
