// Stand-in for the app's backend (test tooling, not app code): controls for tests and the handyman's side.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * /control/... : plain JSON (no envelope, no api key). Reading the codes the backend "sent",
 * switching the version gate, resetting state, moving the clock, expiring tokens, adding
 * notifications and social accounts, reading a table. Order/handyman controls are added by
 * their own area through r.control(...).
 */
public final class ControlApi implements Area {

    @Override
    public void routes(Router r) {
        r.control("GET", "health", q -> Reply.json(200, J.o("ok", true, "base", q.store.base(), "now", q.store.now())));
        r.control("GET", "otp", this::otp);
        r.control("GET", "outbox", q -> {
            String to = q.str("to");
            JsonArray items = new JsonArray();
            for (JsonObject m : q.store.rows("outbox")) if (to.isEmpty() || Otp.key(to).equals(J.str(m, "to_key"))) items.add(m);
            return Reply.json(200, J.o("items", items));
        });
        r.control("POST", "version", this::version);
        r.control("GET", "version", this::version);
        r.control("POST", "reset", q -> {
            q.store.replace(Store.load(Backend.seedPath(), q.store.base()).root);
            for (Area a : Backend.areas()) a.init(q.store);
            return Reply.json(200, J.o("reset", true));
        });
        r.control("GET", "clock", q -> Reply.json(200, J.o("now", q.store.now())));
        r.control("POST", "clock", q -> {
            q.store.shiftClock(q.intParam("advance", 0));
            return Reply.json(200, J.o("now", q.store.now()));
        });
        r.control("POST", "tokens/expire", this::expireTokens);
        r.control("POST", "socmed", this::socmed);
        r.control("POST", "notify", this::notify);
        r.control("GET", "table/{name}", this::table);
    }

    /** ?to=<email or phone> → {to, code, purpose, channel, text, sent_at} of the last code sent there. */
    private Reply otp(Req q) {
        String to = q.need("to", "Parameter to wajib diisi.");
        JsonObject m = Otp.lastSent(q.store, to);
        if (m == null) throw ApiError.notFound("Belum ada kode yang dikirim ke " + to);
        return Reply.json(200, J.pick(m, "to", "code", "purpose", "channel", "text", "sent_at"));
    }

    /**
     * ?type=user&version=1.5&force=true|false sets that version's force_update; with
     * latest=1.6 (and change_log=, date=) a newer version is published first, and force then
     * applies to it unless version= is given.
     */
    private Reply version(Req q) {
        Store s = q.store;
        if (q.method.equals("GET")) return Reply.json(200, J.o("versions", s.table("versions")));
        String type = q.str("type").isEmpty() ? "user" : q.str("type");
        String target = q.str("version");
        if (!q.str("latest").isEmpty()) {
            String latest = q.str("latest");
            JsonObject v = null;
            for (JsonObject o : ProfileApi.versions(s, type)) if (ProfileApi.compareVersions(J.str(o, "version"), latest) == 0) v = o;
            if (v == null) v = s.insert("versions", J.o("type", type, "version", latest, "force_update", false));
            v.addProperty("date", q.str("date").isEmpty() ? s.now() : q.str("date"));
            v.addProperty("change_log", q.str("change_log").isEmpty() ? "<p>Versi " + latest + "</p>" : q.str("change_log"));
            if (target.isEmpty()) target = latest;
        }
        if (target.isEmpty()) target = "1.5";
        if (q.param("force") != null) {
            boolean found = false;
            for (JsonObject o : ProfileApi.versions(s, type)) {
                if (ProfileApi.compareVersions(J.str(o, "version"), target) == 0) {
                    o.addProperty("force_update", q.bool("force"));
                    found = true;
                }
            }
            if (!found) throw ApiError.notFound("Versi " + target + " tidak ada untuk tipe " + type);
        }
        JsonArray all = new JsonArray();
        for (JsonObject o : ProfileApi.versions(s, type)) all.add(J.pick(o, "version", "date", "force_update"));
        return Reply.json(200, J.o("type", type, "versions", all));
    }

    /** ?email= → that user's access tokens expire now (all users' without email). Refresh tokens stay. */
    private Reply expireTokens(Req q) {
        Store s = q.store;
        String email = q.str("email");
        JsonObject u = email.isEmpty() ? null : Auth.userByEmail(s, email);
        if (!email.isEmpty() && u == null) throw ApiError.notFound("User tidak ditemukan: " + email);
        int n = 0;
        for (JsonObject t : s.rows("oauth_tokens")) {
            if (u == null || J.num(t, "user_id") == J.num(u, "id")) {
                t.addProperty("expires_at", s.nowMillis() - 1);
                n++;
            }
        }
        return Reply.json(200, J.o("expired", n));
    }

    /** ?driver=google|facebook&access_token=&email=&name= → that social token signs in as that e-mail. */
    private Reply socmed(Req q) {
        Store s = q.store;
        String driver = q.need("driver", "driver wajib diisi.").toLowerCase();
        String token = q.need("access_token", "access_token wajib diisi.");
        JsonObject row = s.first("social_accounts", a -> driver.equals(J.str(a, "driver")) && token.equals(J.str(a, "access_token")));
        if (row == null) row = s.insert("social_accounts", J.o("driver", driver, "access_token", token));
        row.addProperty("email", q.need("email", "email wajib diisi.").toLowerCase());
        row.addProperty("name", q.str("name").isEmpty() ? "Pengguna " + driver : q.str("name"));
        return Reply.json(200, row);
    }

    /** ?email=&page=post|order|inbox|voucher|version&data=&name=&description=&image= → a new notification. */
    private Reply notify(Req q) {
        Store s = q.store;
        JsonObject u = Auth.userByEmail(s, q.need("email", "email wajib diisi."));
        if (u == null) throw ApiError.notFound("User tidak ditemukan.");
        JsonObject n = BrowseApi.notify(s, J.num(u, "id"), q.str("page").isEmpty() ? "inbox" : q.str("page"),
                q.param("data"), q.need("name", "name wajib diisi."), q.str("description"),
                q.str("image").isEmpty() ? null : q.str("image"));
        return Reply.json(200, BrowseApi.notificationJson(s, n));
    }

    /** The rows of a table (password hashes left out). */
    private Reply table(Req q) {
        List<JsonObject> rows = q.store.rows(q.param("name"));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject c = o.deepCopy();
            c.remove("password_sha256");
            c.remove("password_salt");
            out.add(c);
        }
        return Reply.json(200, J.o("items", out));
    }
}
