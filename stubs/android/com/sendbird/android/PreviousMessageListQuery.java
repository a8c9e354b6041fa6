// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in: pages backwards through a channel's history with
 * GET {baseUrl}sendbird/channels/{url}/messages?before=<millis>&limit=<n> (the n newest messages
 * created before that time, oldest first). Each load continues before the oldest one it got.
 */
public class PreviousMessageListQuery {
    private final GroupChannel channel;
    private long before = Long.MAX_VALUE;
    private boolean hasMore = true;

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> list, SendBirdException e);
    }

    PreviousMessageListQuery(GroupChannel channel) {
        this.channel = channel;
    }

    public synchronized boolean hasMore() {
        return hasMore;
    }

    public void load(MessageListQueryResult handler) {
        load(30, false, handler);
    }

    /** reverse = true gives the newest message first. */
    public void load(final int limit, final boolean reverse, MessageListQueryResult handler) {
        SendBird.async(() -> {
            long from;
            synchronized (this) {
                from = before;
            }
            List<BaseMessage> list = new ArrayList<>(channel.messages("before=" + from + "&limit=" + limit));
            synchronized (this) {
                if (!list.isEmpty()) {
                    before = list.get(0).getCreatedAt();
                }
                hasMore = list.size() >= limit;
            }
            if (reverse) {
                Collections.reverse(list);
            }
            return list;
        }, handler::onResult);
    }
}
