/*
 * Tests the chat of an order against the test backend's chat control endpoints. One test checks
 * that closing removes the chat's channel handler, that an unknown user or an order without a chat
 * is reported, and that a message on another of the user's chats does not appear. The other opens
 * the chat from the order screen and loads the three earlier messages. It sends one typed and one
 * suggested message and waits for each to be marked sent, then receives a handyman's reply that
 * marks both read. An empty message is neither shown nor stored. Messages are spaced a second
 * apart because rows are keyed by the second.
 */
package indev.initukang.user.live;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.chat.ChatActivity;
import indev.initukang.user.activity.chat.ChatModel;
import indev.initukang.user.activity.order.OrderDetailActivity;

import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat of an order: earlier messages, two sent (typed, suggested) and each marked sent, one received while open with read marks, none empty. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ChatTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reads the adapter's rows, so the current screen must be a ChatActivity or the cast fails.
     */
    private static List<ChatModel> rows(Driver driver) {
        return ((ChatActivity) driver.current()).getChatAdapter().getData();
    }

    private static ChatModel row(Driver driver, String text) {
        // The first row with exactly this text, or null when there is none.
        return rows(driver).stream().filter(m -> m.getText().equals(text)).findFirst().orElse(null);
    }

    private int stored() throws Exception {
        // Counts the messages the backend holds for the order, independent of what the screen
        // shows.
        return LiveSupport.json(backend.control("GET", "chat?order=" + LiveSupport.ORDER)).getAsJsonArray("messages").size();
    }

    /** Rows are keyed by the second they were sent in: one message a second, from either side. */
    private static void nextSecond() throws InterruptedException {
        // Sleeps to the next whole second. At 12.345 s it sleeps 655 ms, and exactly on a boundary
        // it sleeps a full second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    /** Types and sends the text, or taps the suggestion showing it; waits until the row is marked sent. */
    private static void send(Driver driver, String text, boolean suggestion) throws Exception {
        nextSecond();
        if (suggestion) {
            driver.tap(text);
        } else {
            driver.type("etMessage", text);
            driver.tap("ivSend");
        }
        // The row appears at once as the user's own, before the server answers. Waiting for the
        // "send" status then covers the round trip.
        assertFalse(row(driver, text).isOpposite());
        LiveSupport.await(driver, "'" + text + "' marked sent", () -> "send".equals(row(driver, text).getStatus()));
    }

    private String artisan(int order) {
        return backend.backend().store().find("orders", order).get("artisan_id").getAsString();
    }

    /** The chat of the order with its handyman, for the user, as the order screen opens it. */
    private Intent chat(String user, int order) {
        // The opposite id is always the handyman of LiveSupport.ORDER, whatever order is passed.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("orderId", String.valueOf(order))
                .putExtra("userId", user).putExtra("oppositeId", artisan(LiveSupport.ORDER));
    }

    @Test
    public void failuresShownOtherChatsIgnoredHandlerGoneOnClose() throws Exception {
        BackendRule.signInBudi();
        Robolectric.buildActivity(ChatActivity.class, chat("1", LiveSupport.ORDER)).setup().pause().stop().destroy();
        // setup() registers a handler under this id, and destroy() must have removed it, so
        // removing it again returns null.
        assertNull(SendBird.removeChannelHandler("CHANNEL" + LiveSupport.ORDER + artisan(LiveSupport.ORDER) + "1"));

        // an unknown user, then an order without a chat: each says so
        Driver driver = new Driver();
        driver.start(chat("999", LiveSupport.ORDER));
        assertNotNull(driver.newToast());
        driver.start(chat("1", 99));
        assertNotNull(driver.newToast());

        driver.start(chat("1", LiveSupport.ORDER));
        // Waits until the three earlier messages are loaded before anything is sent.
        LiveSupport.await(driver, "the earlier messages", () -> rows(driver).size() == 3);
        boolean[] fetched = {false};
        // Loads the user's chat on order 1 first, so that chat is known to the client when its
        // message arrives.
        GroupChannel.getChannel("CHANNEL11" + artisan(1), (c, e) -> fetched[0] = true);
        LiveSupport.await(driver, "the user's other chat", () -> fetched[0]);
        nextSecond();
        // Each backend send is preceded by nextSecond so the two messages land in different
        // seconds.
        backend.control("POST", "chat/send?order=1&message=" + LiveSupport.enc("Pesanan lain"));
        nextSecond();
        backend.control("POST", "chat/send?order=" + LiveSupport.ORDER + "&message=" + LiveSupport.enc("Baik, saya berangkat."));
        LiveSupport.await(driver, "the handyman's message", () -> driver.texts().contains("Baik, saya berangkat."));
        // The other order's message must not be among the open chat's rows.
        assertNull(row(driver, "Pesanan lain"));
    }

    @Test
    public void historySendReceiveAndNoEmptyMessage() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", String.valueOf(LiveSupport.ORDER)));
        driver.tap("Chat");
        assertTrue(driver.describe(), driver.current() instanceof ChatActivity);
        LiveSupport.await(driver, "the earlier messages", () -> rows(driver).size() == 3);
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Agus Prasetyo", "Baik pak, ditunggu.",
                "Titik stop kontaknya di ruang kerja lantai 1 ya pak?")));

        send(driver, "Iya pak, betul.", false);
        send(driver, "Pak kapan bisa?", true);
        // Three earlier messages plus the two just sent.
        assertEquals(5, stored());

        // the handyman answers, having read mine: both are marked read
        nextSecond();
        backend.control("POST", "chat/send?order=" + LiveSupport.ORDER + "&message=" + LiveSupport.enc("Baik, saya berangkat."));
        LiveSupport.await(driver, "the handyman's message", () -> driver.texts().contains("Baik, saya berangkat."));
        assertTrue(row(driver, "Baik, saya berangkat.").isOpposite());
        LiveSupport.await(driver, "read marks", () -> "read".equals(row(driver, "Iya pak, betul.").getStatus())
                && "read".equals(row(driver, "Pak kapan bisa?").getStatus()));

        // An empty send must add no row and no stored message. Six is three earlier, two sent and
        // one received.
        driver.type("etMessage", "");
        driver.tap("ivSend");
        assertEquals(6, rows(driver).size());
        assertEquals(6, stored());
    }
}
