// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
package com.sendbird.android;

/** Stand-in: a channel, known by its url, with a display name. */
public abstract class BaseChannel {
    final String url;
    String name;

    BaseChannel(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
