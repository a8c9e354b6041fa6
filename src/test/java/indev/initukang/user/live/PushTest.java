/*
 * Tests notification pushes in two ways. deliverAndTap hands a built RemoteMessage to the app's
 * NotificationService and finds the posted notification by its tag. It then fires the
 * notification's content intent and starts the activity Robolectric recorded, returning that
 * intent so the test can check its extras. trayTap builds the implicit intent the tray would fire,
 * resolves it through the package manager and requires exactly one matching activity. The service
 * field is set only in the test that delivers messages, since trayTap never uses it.
 */
package indev.initukang.user.live;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.NotificationService;
import indev.initukang.user.activity.chat.ChatActivity;
import indev.initukang.user.activity.order.OrderDetailActivity;
import indev.initukang.user.activity.version.VersionActivity;
import indev.initukang.user.activity.voucher.VoucherDetailProfileActivity;
import indev.initukang.user.fragment.FragmentActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push with each click action shows a notification; tapped, it opens that screen with the extras it reads.
 * Pushes that reach the app in the background are shown by the system tray, whose tap opens the same screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class PushTest {

    /**
     * Chat payload used by both tests. Its ids, name and phone are expected back as the chat
     * screen's string extras, and the phone is expected on screen with +62 in front.
     */
    private static final String CHAT = "{\"order_id\":2,\"user\":{\"id\":1},"
            + "\"artisan\":{\"id\":2,\"name\":\"Agus Prasetyo\",\"image\":null,\"phone\":\"81298765432\"}}";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Null until eachClickActionOpensItsScreen builds it; deliverAndTap calls it, so it must be
     * set first.
     */
    private NotificationService service;

    /** The message as Firebase hands a notification push to the app: notification keys plus the data payload. */
    private static RemoteMessage push(String action, String title, String data, String icon) {
        // RemoteMessage builds getNotification from the gcm.n keys. Without them getNotification
        // returns null, and deliverAndTap would throw at getClickAction.
        Bundle b = new Bundle();
        b.putString("from", "1234567890");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", "Ketuk untuk membuka");
        b.putString("gcm.n.click_action", action);
        // Keys are left out when null, so the service sees them as absent rather than as an empty
        // value.
        if (icon != null) {
            b.putString("gcm.n.icon", icon);
        }
        // The whole payload travels as one JSON string under "data", which the opened screens
        // parse.
        if (data != null) {
            b.putString("data", data);
        }
        return new RemoteMessage(b);
    }

    /** Delivers the push, checks its notification, taps it and opens the screen it starts. */
    private Intent deliverAndTap(Driver driver, RemoteMessage message, Class<? extends Activity> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Called directly, as Firebase does for a message that arrives while the app runs.
        service.onMessageReceived(message);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification shown = null;
        // The notification is matched by its tag equalling the click action; if several match, the
        // last one wins.
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (message.getNotification().getClickAction().equals(n.getTag())) {
                shown = n.getNotification();
            }
        }
        assertNotNull("no notification for " + message.getNotification().getClickAction(), shown);
        assertEquals(message.getNotification().getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));

        // In Robolectric, sending the pending intent records the start on the shadow application
        // instead of opening the screen. The recorded intent is then started by the driver.
        PendingIntent tap = shown.contentIntent;
        tap.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        driver.start(opened);
        assertTrue(driver.describe(), screen.isInstance(driver.current()));
        return opened;
    }

    /**
     * The tray tap Firebase itself makes for a push that arrives while the app is in the background:
     * the click action as the intent's action, the data payload as its extras.
     */
    private static void trayTap(Driver driver, String action, String data, Class<? extends Activity> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package limits resolution to this app, and NEW_TASK matches a start from outside any
        // activity.
        Intent tap = new Intent(action).setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            tap.putExtra("data", data);
        }
        // MATCH_DEFAULT_ONLY returns only activities whose filters carry the default category,
        // which an implicit start requires. Exactly one match means the action cannot open some
        // other screen.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(tap, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(action, 1, found.size());
        assertEquals(action, screen.getName(), found.get(0).activityInfo.name);
        // The found class name is set explicitly, so the driver starts exactly the activity the
        // query resolved.
        driver.start(tap.setClassName(app.getPackageName(), found.get(0).activityInfo.name));
        assertTrue(driver.describe(), screen.isInstance(driver.current()));
    }

    /** Fault: the voucher push's click action led to the voucher chooser, which cannot read the push's data. */
    @Test
    public void trayTapOpensTheScreenThatReadsThePayload() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        // The order screen reads the id from the payload and must then show that order's service
        // name.
        trayTap(driver, "OrderDetailActivity", "{\"id\":2,\"number\":\"TKG-2\"}", OrderDetailActivity.class);
        assertTrue(driver.texts().contains("Instalasi Listrik"));
        trayTap(driver, "VoucherDetailActivity", "{\"id\":1,\"name\":\"Diskon 10% Cuci AC\"}", VoucherDetailProfileActivity.class);
        assertTrue(driver.texts().contains("Diskon 10% Cuci AC"));
        // The version action carries no payload, so the intent has no data extra.
        trayTap(driver, "VersionActivity", null, VersionActivity.class);
        trayTap(driver, "ChatActivity", CHAT, ChatActivity.class);
        assertTrue(driver.texts().contains("+6281298765432"));
        // opened from the tray there is no screen below: back opens the dashboard
        driver.back();
        assertTrue(driver.describe(), driver.current() instanceof FragmentActivity);
    }

    @Test
    public void eachClickActionOpensItsScreen() throws Exception {
        BackendRule.signInBudi();
        // Built and created through Robolectric, so the service's onCreate has run before any
        // message is delivered.
        service = Robolectric.buildService(NotificationService.class).create().get();
        Driver driver = new Driver();

        Intent order = deliverAndTap(driver, push("OrderDetailActivity", "Pesanan diterima",
                "{\"id\":2,\"number\":\"TKG-2\",\"status\":\"progress\"}", "ic_launcher"), OrderDetailActivity.class);
        // The payload's numeric id must come through as the string extra "id".
        assertEquals("2", order.getStringExtra("id"));
        assertTrue(driver.texts().contains("Instalasi Listrik"));

        Intent chat = deliverAndTap(driver, push("ChatActivity", "Pesan baru dari Agus Prasetyo", CHAT, null), ChatActivity.class);
        // The nested payload is flattened: order_id becomes orderId, user.id becomes userId, and
        // the artisan fields become the opposite extras, all as strings.
        assertEquals("2", chat.getStringExtra("orderId"));
        assertEquals("1", chat.getStringExtra("userId"));
        assertEquals("2", chat.getStringExtra("oppositeId"));
        assertEquals("Agus Prasetyo", chat.getStringExtra("oppositeName"));
        assertEquals("81298765432", chat.getStringExtra("oppositePhone"));
        assertTrue(driver.texts().contains("+6281298765432"));

        Intent voucher = deliverAndTap(driver, push("VoucherDetailActivity", "Voucher baru",
                "{\"id\":1,\"name\":\"Diskon 10% Cuci AC\"}", null), VoucherDetailProfileActivity.class);
        assertEquals("1", voucher.getStringExtra("id"));
        assertTrue(driver.texts().contains("Diskon 10% Cuci AC"));

        Intent version = deliverAndTap(driver, push("VersionActivity", "Versi baru tersedia", null, null), VersionActivity.class);
        // Even with no payload, the opened version screen's intent must carry "from" set to
        // "intent".
        assertEquals("intent", version.getStringExtra("from"));
    }
}
