// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
package com.sendbird.android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: a group channel kept by the stand-in backend.
 * GET {baseUrl}sendbird/channels/{url} → {"url","name","members":[{"user_id","nickname"}],
 * "read":{"<userId>":<lastReadMillis>}}; its messages come from .../messages?before=&limit= and
 * ?after=, and markAsRead posts .../read (form user_id).
 */
public class GroupChannel extends BaseChannel {
    /** New messages are looked for this far back, so one stamped a little late is not missed. */
    private static final long WINDOW_MILLIS = 60000;

    private final List<User> members = new ArrayList<>();
    private final Map<String, Long> read = new HashMap<>();
    private final Set<Long> seen = new HashSet<>();
    private long cursor;
    private volatile int unreadMessageCount;

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    GroupChannel(String url) {
        super(url, url);
    }

    /**
     * Fetches the channel; the same object is handed out again for the same url, and it is the one
     * the polling updates and gives to the channel handlers.
     */
    public static void getChannel(final String channelUrl, GroupChannelGetHandler handler) {
        SendBird.async(() -> {
            GroupChannel channel = SendBird.channels.get(channelUrl);
            boolean fresh = channel == null;
            if (fresh) {
                channel = new GroupChannel(channelUrl);
            }
            channel.refresh();
            if (fresh) {
                channel.seed();
            }
            channel.countUnread();
            SendBird.channels.put(channelUrl, channel);
            return channel;
        }, handler::onResult);
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Number of members other than the sender who have not read the message yet. */
    public synchronized int getReadReceipt(BaseMessage message) {
        return unreadBy(message, false).size();
    }

    /** Members other than the sender (and, if asked, other than me) who have not read it yet. */
    public synchronized List<User> getUnreadMembers(BaseMessage message, boolean excludeMyself) {
        return unreadBy(message, excludeMyself);
    }

    public void markAsRead() {
        final User me = SendBird.getCurrentUser();
        if (me == null) {
            return;
        }
        synchronized (this) {
            read.put(me.getUserId(), System.currentTimeMillis());
        }
        unreadMessageCount = 0;
        SendBird.async(() -> SendBird.request("POST", "channels/" + SendBird.encode(url) + "/read",
                "user_id=" + SendBird.encode(me.getUserId())), (json, e) -> {
            if (e != null) {
                e.printStackTrace();
            }
        });
    }

    private List<User> unreadBy(BaseMessage message, boolean excludeMyself) {
        String senderId = message instanceof UserMessage ? ((UserMessage) message).getSender().getUserId() : null;
        User me = SendBird.getCurrentUser();
        List<User> unread = new ArrayList<>();
        for (User member : members) {
            String id = member.getUserId();
            if (id.equals(senderId) || (excludeMyself && me != null && id.equals(me.getUserId()))) {
                continue;
            }
            Long lastRead = read.get(id);
            if (lastRead == null || lastRead < message.getCreatedAt()) {
                unread.add(member);
            }
        }
        return unread;
    }

    /** Reloads name, members and read marks; true when another member's read mark moved. */
    boolean refresh() throws SendBirdException {
        JSONObject json = SendBird.request("GET", "channels/" + SendBird.encode(url), null);
        User me = SendBird.getCurrentUser();
        synchronized (this) {
            name = json.optString("name", url);
            members.clear();
            JSONArray list = json.optJSONArray("members");
            for (int i = 0; list != null && i < list.length(); i++) {
                members.add(User.fromJson(list.optJSONObject(i)));
            }
            boolean changed = false;
            JSONObject marks = json.optJSONObject("read");
            if (marks != null) {
                JSONArray ids = marks.names();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    String id = ids.optString(i);
                    long at = marks.optLong(id);
                    Long before = read.put(id, at);
                    if ((before == null || before != at) && (me == null || !id.equals(me.getUserId()))) {
                        changed = true;
                    }
                }
            }
            return changed;
        }
    }

    /** Marks the messages already there as seen, so the polling hands on only new ones. */
    private void seed() throws SendBirdException {
        long now = System.currentTimeMillis();
        for (UserMessage m : messages("after=" + (now - WINDOW_MILLIS))) {
            seen.add(m.getMessageId());
        }
        cursor = now;
    }

    /** Messages this channel has not handed on before, oldest first (polling thread only). */
    List<UserMessage> fetchNewMessages() throws SendBirdException {
        long now = System.currentTimeMillis();
        List<UserMessage> fresh = new ArrayList<>();
        for (UserMessage m : messages("after=" + (cursor - WINDOW_MILLIS))) {
            if (seen.add(m.getMessageId())) {
                fresh.add(m);
            }
        }
        cursor = now;
        return fresh;
    }

    private void countUnread() throws SendBirdException {
        User me = SendBird.getCurrentUser();
        Long lastRead;
        synchronized (this) {
            lastRead = me != null ? read.get(me.getUserId()) : null;
        }
        int count = 0;
        for (UserMessage m : messages("after=" + (lastRead != null ? lastRead : 0))) {
            if (me == null || !me.getUserId().equals(m.getSender().getUserId())) {
                count++;
            }
        }
        unreadMessageCount = count;
    }

    /** GET .../messages?{query} → {"messages":[...]}, oldest first. */
    List<UserMessage> messages(String query) throws SendBirdException {
        JSONObject json = SendBird.request("GET", "channels/" + SendBird.encode(url) + "/messages?" + query, null);
        JSONArray list = json.optJSONArray("messages");
        List<UserMessage> result = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            result.add(UserMessage.fromJson(list.optJSONObject(i)));
        }
        return result;
    }
}
