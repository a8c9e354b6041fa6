// Stand-in for the app's backend (test tooling, not app code): profile, settings, pages, versions, rewards, vouchers.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Profile and settings. */
public final class ProfileApi implements Area {

    @Override
    public void routes(Router r) {
        r.user("GET", "profile", q -> Reply.data(profile(q.store, q.user())));
        r.user("PUT", "profile/update", this::update);
        for (String m : new String[]{"POST", "PUT", "PATCH"}) r.user(m, "profile/device-token", this::deviceToken);
        r.user("PUT", "authenticate/update-password", this::changePassword);
        r.user("POST", "authenticate/update-password", this::changePassword);
        r.user("GET", "verification/email/send", q -> sendCode(q, false));
        r.user("GET", "verification/phone/send", q -> sendCode(q, true));
        r.user("POST", "verification/email/verify", q -> verifyCode(q, false));
        r.user("POST", "verification/phone/verify", q -> verifyCode(q, true));
        r.general("GET", "page/get", this::pages);
        r.add("GET", "/faq", false, this::faq);
        r.general("GET", "version/check", this::versionCheck);
        r.general("GET", "version/show", this::versionShow);
        r.user("GET", "reward/get", this::rewards);
        r.user("GET", "voucher/get", this::vouchers);
        r.user("GET", "voucher/show", this::voucher);
    }

    /** The profile object (entity.Profile): id, name, email, area, phone, image{..}, *_verified_at, device{id, token}. */
    public static JsonObject profile(Store s, JsonObject u) {
        JsonObject device = J.obj(u, "device");
        return J.o("id", J.num(u, "id"),
                "name", J.str(u, "name"),
                "email", J.str(u, "email"),
                "area", J.has(u, "area") ? J.str(u, "area") : "ID",
                "phone", J.str(u, "phone"),
                "image", s.icon(J.strOrNull(u, "photo")),
                "email_verified_at", J.strOrNull(u, "email_verified_at"),
                "phone_verified_at", J.strOrNull(u, "phone_verified_at"),
                "device", device == null ? J.o("id", null, "token", null) : device,
                "created_at", J.strOrNull(u, "created_at"));
    }

    /** Multipart: _method=PUT, name, email, phone (digits) and an optional file part "image". */
    private Reply update(Req q) {
        Store s = q.store;
        JsonObject u = q.user();
        String name = q.need("name", "Nama lengkap wajib diisi.");
        String email = AccountApi.email(q);
        JsonObject other = Auth.userByEmail(s, email);
        if (other != null && other != u) throw ApiError.bad("Email sudah digunakan akun lain.");
        if (q.param("phone") != null) {
            String phone = q.str("phone").replaceAll("[^0-9]", "");
            if (!phone.isEmpty() && (phone.length() < 6 || phone.length() > 15)) throw ApiError.bad("Nomor telepon tidak valid.");
            JsonObject taken = phone.isEmpty() ? null : s.first("users", o -> o != u && Otp.key(J.str(o, "phone")).equals(Otp.key(phone)));
            if (taken != null) throw ApiError.bad("Nomor telepon sudah digunakan akun lain.");
            if (!Otp.key(phone).equals(Otp.key(J.str(u, "phone")))) u.add("phone_verified_at", null);
            u.addProperty("phone", phone);
        }
        if (!email.equalsIgnoreCase(J.str(u, "email"))) u.add("email_verified_at", null);
        u.addProperty("email", email);
        u.addProperty("name", name);
        if (q.param("area") != null && !q.str("area").isEmpty()) u.addProperty("area", q.str("area").toUpperCase(Locale.ROOT));
        Req.Upload image = q.file("image");
        if (image != null && image.bytes.length > 0) {
            if (!image.contentType.startsWith("image/") && !image.contentType.equals("application/octet-stream")) {
                throw ApiError.bad("File foto harus berupa gambar.");
            }
            String ext = image.filename.contains(".") ? image.filename.substring(image.filename.lastIndexOf('.')) : ".png";
            String type = image.contentType.startsWith("image/") && !image.contentType.equals("image/*") ? image.contentType : "image/png";
            u.addProperty("photo", s.putMedia(type, image.bytes, "profile-" + J.num(u, "id") + ext));
        }
        u.addProperty("updated_at", s.now());
        return Reply.data(profile(s, u));
    }

    /** _method, fcm_token, device_id: kept as the user's device. */
    private Reply deviceToken(Req q) {
        JsonObject u = q.user();
        u.add("device", J.o("id", q.str("device_id"), "token", q.str("fcm_token")));
        return Reply.data(profile(q.store, u));
    }

    /** JSON {current_password, new_password, new_password_confirmation, _method: PUT}. */
    private Reply changePassword(Req q) {
        Store s = q.store;
        JsonObject u = q.user();
        if (!Auth.checkPassword(u, q.param("current_password"))) throw ApiError.bad("Kata sandi lama salah.");
        Auth.setPassword(u, AccountApi.newPassword(q, "new_password", "new_password_confirmation"));
        JsonObject current = Auth.currentToken(q);
        for (JsonObject t : s.where("oauth_tokens", o -> J.num(o, "user_id") == J.num(u, "id") && o != current)) {
            t.addProperty("revoked", true);
        }
        return Reply.message("Kata sandi berhasil diubah.");
    }

    // ---- e-mail and phone verification -----------------------------------------------------

    private Reply sendCode(Req q, boolean phone) {
        Store s = q.store;
        JsonObject u = q.user();
        String to = J.str(u, phone ? "phone" : "email");
        if (to.isEmpty()) {
            throw ApiError.bad(phone ? "Nomor telepon masih kosong. Silahkan lengkapi nomor telepon anda." : "Email masih kosong.");
        }
        String purpose = phone ? Otp.VERIFY_PHONE : Otp.VERIFY_EMAIL;
        JsonObject row = Otp.current(s, to, purpose);
        // Before the resend time the code already sent stays valid and its resend time is answered.
        if (row == null || J.bool(row, "used") || Otp.canResend(s, row)) row = Otp.send(s, to, purpose);
        return Reply.data(J.o(phone ? "phone" : "email", to, "resend", J.str(row, "resend_at")));
    }

    /** JSON {"token": code}: the code last sent to the user's current e-mail / phone. */
    private Reply verifyCode(Req q, boolean phone) {
        Store s = q.store;
        JsonObject u = q.user();
        String to = J.str(u, phone ? "phone" : "email");
        JsonObject row = Otp.check(s, to, phone ? Otp.VERIFY_PHONE : Otp.VERIFY_EMAIL, q.need("token", "Kode OTP wajib diisi."));
        row.addProperty("used", true);
        u.addProperty(phone ? "phone_verified_at" : "email_verified_at", s.now());
        return Reply.data(profile(s, u));
    }

    // ---- pages, FAQ, versions --------------------------------------------------------------

    /** ?type=kebijakan-dan-privasi-user | syarat-dan-ketentuan-user | ... → {"data": [page]}. */
    private Reply pages(Req q) {
        String type = q.need("type", "Tipe halaman wajib diisi.");
        JsonArray out = new JsonArray();
        for (JsonObject p : q.store.where("pages", o -> J.str(o, "type").equals(type))) {
            out.add(J.pick(p, "id", "type", "title", "description", "created_at", "updated_at"));
        }
        if (out.size() == 0) throw ApiError.notFound("Halaman tidak ditemukan: " + type);
        return Reply.data(out);
    }

    private Reply faq(Req q) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html lang=\"id\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Bantuan</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#2f2f2f}h1{font-size:20px}"
                + "details{border-bottom:1px solid #eee;padding:10px 0}summary{font-weight:bold;cursor:pointer}"
                + "h2{font-size:16px;color:#777;margin-top:24px}</style></head><body><h1>Pertanyaan yang sering diajukan</h1>");
        String group = null;
        for (JsonObject f : q.store.rows("faqs")) {
            String g = J.str(f, "category");
            if (!g.isEmpty() && !g.equals(group)) {
                h.append("<h2>").append(escape(g)).append("</h2>");
                group = g;
            }
            h.append("<details id=\"faq-").append(J.num(f, "id")).append("\"><summary>").append(escape(J.str(f, "question")))
                    .append("</summary><p>").append(escape(J.str(f, "answer"))).append("</p></details>");
        }
        return Reply.html(h.append("</body></html>").toString());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Compares dotted version numbers ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, r = i < y.length ? parseInt(y[i]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    private static int parseInt(String s) {
        try { return Integer.parseInt(s.replaceAll("[^0-9]", "")); } catch (NumberFormatException e) { return 0; }
    }

    static List<JsonObject> versions(Store s, String type) {
        List<JsonObject> list = s.where("versions", v -> J.str(v, "type").equals(type));
        list.sort((a, b) -> compareVersions(J.str(a, "version"), J.str(b, "version")));
        return list;
    }

    /**
     * ?type=user&version=1.5. update: "force" when the client's version is marked force_update or
     * a newer one is; "optional" when a newer version exists; null when the client is current.
     */
    private Reply versionCheck(Req q) {
        Store s = q.store;
        String type = q.str("type").isEmpty() ? "user" : q.str("type");
        String version = q.need("version", "Versi wajib diisi.");
        List<JsonObject> all = versions(s, type);
        if (all.isEmpty()) throw ApiError.notFound("Tidak ada versi untuk tipe " + type);
        JsonObject latest = all.get(all.size() - 1);
        String update = null;
        for (JsonObject v : all) {
            int c = compareVersions(J.str(v, "version"), version);
            if (c == 0 && J.bool(v, "force_update")) update = "force";
            if (c > 0) {
                if (J.bool(v, "force_update")) update = "force";
                else if (update == null) update = "optional";
            }
        }
        return Reply.data(J.o("update", update,
                "current_apk_version", version,
                "latest_version", J.str(latest, "version"),
                "latest_version_date", J.str(latest, "date"),
                "user_app_url", s.setting("user_app_url", ""),
                "artisan_app_url", s.setting("artisan_app_url", "")));
    }

    /** ?type=user&version=1.5 → {version, change_log, date} of that version. */
    private Reply versionShow(Req q) {
        String type = q.str("type").isEmpty() ? "user" : q.str("type");
        String version = q.need("version", "Versi wajib diisi.");
        for (JsonObject v : versions(q.store, type)) {
            if (compareVersions(J.str(v, "version"), version) == 0) {
                return Reply.data(J.pick(v, "type", "version", "change_log", "date", "force_update"));
            }
        }
        throw ApiError.notFound("Versi " + version + " tidak ditemukan.");
    }

    // ---- rewards and vouchers --------------------------------------------------------------

    private Reply rewards(Req q) {
        Store s = q.store;
        long uid = J.num(q.user(), "id");
        List<JsonObject> rows = s.where("rewards", o -> J.num(o, "user_id") == uid);
        rows.sort(Comparator.comparing((JsonObject o) -> J.str(o, "created_at")).reversed());
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : rows) {
            BigDecimal v = new BigDecimal(J.str(o, "value").isEmpty() ? "0" : J.str(o, "value"));
            sum = J.str(o, "type").equals("income") ? sum.add(v) : sum.subtract(v);
        }
        JsonObject page = Paging.page(rows, q.intParam("page", 1), q.intParam("show", 10),
                o -> J.o("id", J.num(o, "id"), "name", J.str(o, "name"), "value", J.str(o, "value"),
                        "type", J.str(o, "type"), "description", J.str(o, "description"), "created_at", J.str(o, "created_at")));
        page.addProperty("summary", sum.stripTrailingZeros().toPlainString());
        return Reply.data(page);
    }

    /** VoucherModel: id, name, value, type, total, image (URL), description (with the terms), expired_at, created_at, category{name,image}. */
    static JsonObject voucherJson(Store s, JsonObject v, long total) {
        StringBuilder d = new StringBuilder(J.str(v, "description"));
        JsonArray terms = J.arr(v, "terms");
        if (terms.size() > 0) {
            d.append("\n\nSyarat & Ketentuan:");
            for (int i = 0; i < terms.size(); i++) d.append("\n").append(i + 1).append(". ").append(terms.get(i).getAsString());
        }
        JsonObject cat = J.obj(v, "category");
        return J.o("id", J.num(v, "id"), "code", J.str(v, "code"), "name", J.str(v, "name"),
                "value", J.dbl(v, "value"), "type", J.str(v, "type"), "total", total,
                "image", s.url(J.str(v, "image")), "description", d.toString(), "terms", terms,
                "min_order", J.has(v, "min_order") ? J.num(v, "min_order") : null,
                "expired_at", J.str(v, "expired_at"), "created_at", J.str(v, "created_at"),
                "category", cat == null ? null : J.o("name", J.str(cat, "name"), "image", s.url(J.str(cat, "image"))));
    }

    /** ?keyword=&page=: the user's vouchers (rows of "user_vouchers" joined to "vouchers"). */
    private Reply vouchers(Req q) {
        Store s = q.store;
        long uid = J.num(q.user(), "id");
        String kw = q.str("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject[]> rows = new ArrayList<>();
        for (JsonObject uv : s.where("user_vouchers", o -> J.num(o, "user_id") == uid && J.num(o, "total") > 0)) {
            JsonObject v = s.find("vouchers", J.num(uv, "voucher_id"));
            if (v == null) continue;
            JsonObject cat = J.obj(v, "category");
            String text = (J.str(v, "name") + " " + J.str(v, "code") + " " + J.str(v, "description") + " "
                    + (cat == null ? "" : J.str(cat, "name"))).toLowerCase(Locale.ROOT);
            if (kw.isEmpty() || text.contains(kw)) rows.add(new JsonObject[]{v, uv});
        }
        // Vouchers still valid first (soonest to expire first), expired ones after them.
        long now = s.nowMillis();
        rows.sort(Comparator.comparing((JsonObject[] p) -> Store.parse(J.str(p[0], "expired_at")) <= now)
                .thenComparing(p -> J.str(p[0], "expired_at")));
        JsonObject page = Paging.page(rows, q.intParam("page", 1), q.intParam("show", 10),
                p -> voucherJson(s, p[0], J.num(p[1], "total")));
        return Reply.data(page);
    }

    /** ?voucher=<id> → the voucher, with the user's count of it in total. */
    private Reply voucher(Req q) {
        Store s = q.store;
        long uid = J.num(q.user(), "id");
        long id = q.id("voucher", "Voucher tidak valid.");
        JsonObject v = s.need("vouchers", id, "Voucher tidak ditemukan.");
        JsonObject uv = s.first("user_vouchers", o -> J.num(o, "user_id") == uid && J.num(o, "voucher_id") == id);
        return Reply.data(voucherJson(s, v, uv == null ? 0 : J.num(uv, "total")));
    }
}
