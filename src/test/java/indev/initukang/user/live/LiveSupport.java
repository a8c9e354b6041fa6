package indev.initukang.user.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.utils.ApiUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Steps shared by the job, payment, review, chat and push tests and the sign-out test. */
public final class LiveSupport {

    /** Budi's order 2: Instalasi Listrik, accepted by Agus (artisan 2), survey billed. */
    static final int ORDER = 2;
    static final String CHANNEL = "private-order_user.1";

    private LiveSupport() {
    }

    /** The handyman sends a job quote for the order (POST /control/order/quote); items as JSON text. */
    static void quote(BackendRule backend, int order, String name, String items) throws Exception {
        String body = backend.control("POST", "order/quote?order=" + order + "&name=" + enc(name) + "&items=" + enc(items));
        assertTrue(body, body.contains("\"job\""));
    }

    /** A quote of two items, approved through the app's API: the job invoice is billed. */
    static void approvedJob(BackendRule backend) throws Exception {
        quote(backend, ORDER, "Pasang instalasi dapur",
                "[{\"name\":\"Kabel NYM 3x2.5\",\"value\":15000,\"qty\":10},{\"name\":\"Jasa pasang\",\"value\":250000,\"qty\":1}]");
        HashMap<String, String> form = new HashMap<>();
        form.put("order", String.valueOf(ORDER));
        form.put("status", "approve");
        assertTrue(ApiUtils.postService().jobApproval(form).execute().isSuccessful());
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** How many Pusher connections are subscribed to the user's channel (GET /control/pusher). */
    static int subscribers(BackendRule backend) throws Exception {
        int n = 0;
        for (JsonElement c : json(backend.control("GET", "pusher")).getAsJsonArray("connections")) {
            JsonArray channels = c.getAsJsonObject().getAsJsonArray("channels");
            if (channels != null && channels.toString().contains("\"" + CHANNEL + "\"")) {
                n++;
            }
        }
        return n;
    }

    /** Waits (up to 20 s, the main looper running) until `n` connections listen on the user's channel (none for 0). */
    public static void awaitSubscribers(BackendRule backend, int n) throws Exception {
        awaitTrue(n + " Pusher subscriptions", () -> {
            try {
                int now = subscribers(backend);
                return n == 0 ? now == 0 : now >= n;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // the listener binds its events once the subscription is confirmed, on the client's thread
        Driver.idle();
    }

    /** Runs the main looper (and follows started screens) until the condition holds, 20 s at most. */
    static void await(Driver driver, String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " on " + driver.describe());
            }
            Thread.sleep(100);
            driver.settle();
        }
    }

    private static void awaitTrue(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
            Driver.idle();
        }
    }

    /** The texts of the list row (a RecyclerView child) that shows the label; empty when none does. */
    static List<String> rowTexts(Driver driver, String label) {
        List<String> out = new ArrayList<>();
        row(driver.current().getWindow().getDecorView(), label, out);
        return out;
    }

    private static boolean row(View v, String label, List<String> out) {
        if (v.getParent() instanceof RecyclerView) {
            List<String> texts = new ArrayList<>();
            texts(v, texts);
            if (texts.contains(label)) {
                out.addAll(texts);
                return true;
            }
            return false;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (row(((ViewGroup) v).getChildAt(i), label, out)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static boolean shown(Driver driver, int id) {
        View v = driver.current().findViewById(id);
        return v != null && v.isShown();
    }
}
