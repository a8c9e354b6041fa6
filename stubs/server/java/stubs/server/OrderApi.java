// Stand-in for the app's backend (test tooling, not app code): orders, their prices, timeline and cancelling.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Orders. Tables: "artisans" (the handymen: category_ids and city_ids they serve,
 * work_days 1=Monday..7=Sunday, work_start/work_end "HH:mm", photo, phone), "service_prices"
 * (price by service_id or else by category_id), "orders" and "cancel_reasons".
 *
 * <p>An order's life: status "request" (waiting for a handyman; progress_status "survey") →
 * accepted by a handyman (control): status "progress", progress_status "survey", the survey
 * invoice billed → the handyman quotes the job (control): progress_status "job", job status
 * "request" → the user approves (job "progress", job invoice billed) or rejects it (job "reject";
 * the handyman may quote again) → the handyman finishes (control): status "done". Until a job is
 * approved the user (or the handyman) may cancel: status "cancel". Each change adds a line to the
 * order's activities and triggers on private-order_user.&lt;userId&gt; the event "list" ({"data":
 * ModelOrder}) and, for accept / finish / cancel, "accepted" / "job_finish" / "cancel" ({"data":
 * ModelOrderDetail}); a quote triggers "job_approval" ({"data": {"id"}}).
 *
 * <p>Price (order/search, order/request): the service's price, +20% on a Sunday, +Rp25.000 when the
 * window starts before 08:00 or ends after 17:00, less the voucher (one the user holds, not
 * expired, of the service's category, over its min_order; percent vouchers up to max_discount when
 * the row has one). Handymen available: active ones serving the category and the address's city on
 * that weekday within their hours, not busy then with an accepted order.
 */
public final class OrderApi implements Area {
    static final String SURVEY = "survey", JOB = "job";

    @Override
    public void init(Store s) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(s.nowMillis());
        for (JsonObject o : s.rows("orders")) {
            if (J.has(o, "date_in_days")) {
                Calendar c = (Calendar) today.clone();
                c.add(Calendar.DAY_OF_MONTH, (int) J.num(o, "date_in_days"));
                o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
                o.remove("date_in_days");
            }
            if (J.has(o, "created_minutes_ago")) {
                o.addProperty("created_at", Store.format(s.nowMillis() - J.num(o, "created_minutes_ago") * 60000L));
                o.remove("created_minutes_ago");
            }
            for (JsonObject a : J.objects(J.arr(o, "activities"))) {
                if (J.has(a, "minutes_ago")) {
                    a.addProperty("datetime", Store.format(s.nowMillis() - J.num(a, "minutes_ago") * 60000L));
                    a.remove("minutes_ago");
                }
            }
            if (!J.has(o, "number")) o.addProperty("number", number(o));
            for (String part : new String[]{SURVEY, JOB}) {
                JsonObject inv = J.obj(o, part) == null ? null : J.obj(J.obj(o, part), "invoice");
                if (inv != null && !J.has(inv, "number")) inv.addProperty("number", invoiceNumber(o, part, 1));
            }
        }
    }

    /** INV/S/yyyyMMdd/0001 (survey) or INV/J/... (job; -2, -3 for later quotes), dated as the order. */
    static String invoiceNumber(JsonObject o, String part, int version) {
        String d = J.str(o, "created_at").replaceAll("[^0-9]", "");
        return "INV/" + (part.equals(JOB) ? "J" : "S") + "/" + (d.length() >= 8 ? d.substring(0, 8) : "00000000") + "/"
                + String.format("%04d", J.num(o, "id")) + (version > 1 ? "-" + version : "");
    }

    @Override
    public void routes(Router r) {
        r.user("POST", "order/search", this::search);
        r.user("POST", "order/request", this::request);
        r.user("GET", "order/list", this::list);
        r.user("GET", "order/show", q -> Reply.data(detailJson(q.store, own(q))));
        r.user("GET", "order/activity", this::activity);
        r.user("PUT", "order/cancel", this::cancel);
        r.general("GET", "cancel-reason/get", this::reasons);
        r.control("POST", "order/accept", this::accept);
        r.control("POST", "order/quote", this::quote);
        r.control("POST", "order/finish", this::finish);
        r.control("POST", "order/cancel", this::cancelByArtisan);
        r.control("GET", "order", q -> Reply.json(200, detailJson(q.store, byId(q.store, q))));
        r.control("GET", "order/available", this::availableControl);
    }

    // ---- looking up ------------------------------------------------------------------------

    /** The signed-in user's order named by the "order" field, or a 400 answer (the app shows "not found" on 400). */
    static JsonObject own(Req q) {
        long uid = J.num(q.user(), "id");
        long id;
        try { id = Long.parseLong(q.str("order")); } catch (NumberFormatException e) { throw ApiError.bad("Pesanan tidak ditemukan."); }
        JsonObject o = q.store.find("orders", id);
        if (o == null || J.num(o, "user_id") != uid) throw ApiError.bad("Pesanan tidak ditemukan.");
        return o;
    }

    /** Any order named by the "order" field (controls), or a 404 answer. */
    static JsonObject byId(Store s, Req q) {
        return s.need("orders", q.id("order", "order wajib diisi (id pesanan)."), "Pesanan tidak ditemukan.");
    }

    static JsonObject serviceOf(Store s, JsonObject o) {
        JsonObject svc = s.find("services", J.num(o, "service_id"));
        return svc == null ? J.o("id", J.num(o, "service_id"), "name", "Layanan", "category_id", 0) : svc;
    }

    static JsonObject artisanOf(Store s, JsonObject o) {
        return J.has(o, "artisan_id") ? s.find("artisans", J.num(o, "artisan_id")) : null;
    }

    static String number(JsonObject o) {
        String d = J.str(o, "created_at").replaceAll("[^0-9]", "");
        return "TKG-" + (d.length() >= 8 ? d.substring(0, 8) : "00000000") + "-" + String.format("%04d", J.num(o, "id"));
    }

    static String rupiah(long v) {
        NumberFormat f = NumberFormat.getIntegerInstance(new Locale("in", "ID"));
        return "Rp" + f.format(v);
    }

    // ---- JSON shapes -----------------------------------------------------------------------

    /** ModelArtisan (+ rating, the average of their reviews as numeric text, and total_review). */
    static JsonObject artisanJson(Store s, JsonObject a) {
        if (a == null) return null;
        return J.o("id", J.num(a, "id"), "name", J.str(a, "name"), "image", s.url(J.str(a, "photo")),
                "phone", J.str(a, "phone"), "rating", ReviewApi.score(s, J.num(a, "id")),
                "total_review", ReviewApi.reviewsOf(s, J.num(a, "id")).size());
    }

    /** {start_date, end_date, start_time, end_time}: the job's days once quoted (unless rejected), else the survey's. */
    static JsonObject scheduleJson(JsonObject o) {
        JsonObject job = J.obj(o, "job");
        if (job != null && !J.str(job, "status").equals("reject")) {
            return J.o("start_date", J.str(job, "start_date"), "end_date", J.str(job, "end_date"),
                    "start_time", J.str(job, "start_time"), "end_time", J.str(job, "end_time"));
        }
        return J.o("start_date", J.str(o, "date"), "end_date", J.str(o, "date"),
                "start_time", J.str(o, "start_time"), "end_time", J.str(o, "end_time"));
    }

    /** Newest first, as the list rows and the timeline screen show them. */
    static JsonArray activitiesJson(JsonObject o) {
        List<JsonObject> rows = J.objects(J.arr(o, "activities"));
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            out.add(J.o("description", J.str(rows.get(i), "description"), "datetime", J.str(rows.get(i), "datetime")));
        }
        return out;
    }

    /** ModelOrder: one row of order/list and the "list" event. */
    public static JsonObject orderJson(Store s, JsonObject o) {
        JsonObject svc = serviceOf(s, o);
        JsonObject cat = s.find("categories", J.num(svc, "category_id"));
        return J.o("id", J.num(o, "id"), "number", J.str(o, "number"), "status", J.str(o, "status"),
                "progress_status", J.str(o, "progress_status"), "task", J.str(o, "task"),
                "service", J.o("id", J.num(svc, "id"), "name", J.str(svc, "name"), "image", s.url(J.str(svc, "icon")),
                        "category", cat == null ? "" : J.str(cat, "name")),
                "user", J.o("id", J.num(o, "user_id")),
                "artisan", artisanJson(s, artisanOf(s, o)),
                "schedule", scheduleJson(o),
                "activities", activitiesJson(o),
                "created_at", J.str(o, "created_at"));
    }

    /** {number, grand_total, paid_method (null until paid), status ("billed", "paid", ...)} of order/show. */
    static JsonObject invoiceJson(JsonObject part) {
        JsonObject inv = part == null ? null : J.obj(part, "invoice");
        if (inv == null) return null;
        return J.o("number", J.str(inv, "number"), "grand_total", J.num(inv, "grand_total"),
                "paid_method", J.strOrNull(inv, "paid_method"), "status", J.str(inv, "status"));
    }

    /** ModelOrderDetail: order/show and the accepted / job_finish / cancel events. */
    public static JsonObject detailJson(Store s, JsonObject o) {
        JsonObject d = orderJson(s, o);
        JsonObject addr = J.obj(o, "address");
        d.addProperty("description", J.str(o, "description"));
        d.add("address", addr == null ? null : J.pick(addr, "id", "name", "address", "gmap_address", "latitude", "longitude"));
        JsonArray images = new JsonArray();
        for (JsonElement e : J.arr(o, "images")) images.add(s.url(e.getAsString()));
        d.add("images", images);
        d.add("invoice", J.o("survey", invoiceJson(J.obj(o, "survey")), "job", invoiceJson(J.obj(o, "job"))));
        d.add("price", J.obj(o, "price"));
        JsonObject v = J.has(o, "voucher_id") ? s.find("vouchers", J.num(o, "voucher_id")) : null;
        d.add("voucher", v == null ? null : J.o("id", J.num(v, "id"), "code", J.str(v, "code"), "name", J.str(v, "name")));
        d.add("cancel", J.obj(o, "cancel"));
        return d;
    }

    // ---- changes ---------------------------------------------------------------------------

    static void activity(Store s, JsonObject o, String text) {
        if (!J.has(o, "activities")) o.add("activities", new JsonArray());
        o.getAsJsonArray("activities").add(J.o("description", text, "datetime", s.now()));
    }

    /** Tells the user's app: "list" with the row and, when given, the detail event with the detail. */
    static void changed(Store s, JsonObject o, String detailEvent) {
        String channel = Pusher.userChannel(J.num(o, "user_id"));
        if (detailEvent != null) Pusher.trigger(channel, detailEvent, J.o("data", detailJson(s, o)));
        Pusher.trigger(channel, "list", J.o("data", orderJson(s, o)));
    }

    static void notifyUser(Store s, JsonObject o, String title, String text) {
        BrowseApi.notify(s, J.num(o, "user_id"), "order", String.valueOf(J.num(o, "id")), title, text, null);
    }

    // ---- price and availability ------------------------------------------------------------

    /** The order form's fields, checked. */
    static final class Form {
        JsonObject user, service, address;
        String date;
        int start, end;
    }

    static int minutes(String hhmm, String message) {
        String[] p = hhmm.trim().split(":");
        try {
            int h = Integer.parseInt(p[0]), m = p.length > 1 ? Integer.parseInt(p[1]) : 0;
            if (p.length < 2 || h < 0 || h > 23 || m < 0 || m > 59) throw ApiError.bad(message);
            return h * 60 + m;
        } catch (NumberFormatException e) {
            throw ApiError.bad(message);
        }
    }

    static String hhmmss(int minutes) {
        return String.format("%02d:%02d:00", minutes / 60, minutes % 60);
    }

    static Date day(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(yyyyMMdd);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 1 = Monday .. 7 = Sunday. */
    static int weekday(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int w = c.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.SUNDAY ? 7 : w - 1;
    }

    static Form form(Req q) {
        Store s = q.store;
        Form f = new Form();
        f.user = q.user();
        long svcId;
        try { svcId = Long.parseLong(q.str("service")); } catch (NumberFormatException e) { throw ApiError.bad("Layanan wajib dipilih."); }
        f.service = s.find("services", svcId);
        if (f.service == null || J.bool(f.service, "hidden")) throw ApiError.bad("Layanan tidak ditemukan.");
        long addrId;
        try { addrId = Long.parseLong(q.str("address")); } catch (NumberFormatException e) { throw ApiError.bad("Alamat wajib dipilih."); }
        f.address = s.find("addresses", addrId);
        if (f.address == null || J.num(f.address, "user_id") != J.num(f.user, "id")) throw ApiError.bad("Alamat tidak ditemukan.");
        f.date = q.need("date", "Tanggal wajib diisi.");
        Date d = day(f.date);
        if (d == null) throw ApiError.bad("Tanggal tidak valid (yyyy-MM-dd).");
        String today = Store.format(s.nowMillis()).substring(0, 10);
        if (f.date.compareTo(today) <= 0) throw ApiError.bad("Tanggal pesanan paling cepat besok.");
        f.start = minutes(q.need("start_time", "Jam mulai wajib diisi."), "Jam mulai tidak valid (HH:mm).");
        f.end = minutes(q.need("end_time", "Jam selesai wajib diisi."), "Jam selesai tidak valid (HH:mm).");
        if (f.end <= f.start) throw ApiError.bad("Jam MULAI harus lebih kecil dari jam SELESAI.");
        return f;
    }

    static long cityOf(Store s, JsonObject address) {
        JsonObject d = s.find("districts", J.num(address, "district_id"));
        return d == null ? 0 : J.num(d, "city_id");
    }

    private static boolean contains(JsonObject row, String key, long value) {
        for (JsonElement e : J.arr(row, key)) if (e.getAsLong() == value) return true;
        return false;
    }

    /** Does the artisan have an accepted order (other than exceptId) overlapping that day and window? */
    static boolean busy(Store s, long artisanId, String date, int start, int end, long exceptId) {
        for (JsonObject o : s.where("orders", x -> J.num(x, "artisan_id") == artisanId && J.str(x, "status").equals("progress"))) {
            if (J.num(o, "id") == exceptId) continue;
            JsonObject sch = scheduleJson(o);
            String from = J.str(sch, "start_date"), to = J.str(sch, "end_date");
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            if (J.str(o, "progress_status").equals(JOB) && J.obj(o, "job") != null && !J.str(J.obj(o, "job"), "status").equals("reject")) return true;
            int s0 = minutes(J.str(o, "start_time"), ""), e0 = minutes(J.str(o, "end_time"), "");
            if (start < e0 && s0 < end) return true;
        }
        return false;
    }

    /** Can this artisan take that service at that address, day and window? Null when yes, else why not. */
    static String unavailable(Store s, JsonObject a, JsonObject svc, long city, String date, int start, int end, long exceptId) {
        if (J.has(a, "active") && !J.bool(a, "active")) return "tidak aktif";
        if (!contains(a, "category_ids", J.num(svc, "category_id")) && !contains(a, "service_ids", J.num(svc, "id"))) return "tidak melayani " + J.str(svc, "name");
        if (!contains(a, "city_ids", city)) return "tidak melayani kota alamat ini";
        Date d = day(date);
        if (d == null || !contains(a, "work_days", weekday(d))) return "tidak bekerja pada hari itu";
        int ws = minutes(J.str(a, "work_start").isEmpty() ? "08:00" : J.str(a, "work_start"), "");
        int we = minutes(J.str(a, "work_end").isEmpty() ? "17:00" : J.str(a, "work_end"), "");
        if (start < ws || end > we) return "bekerja jam " + J.str(a, "work_start") + "-" + J.str(a, "work_end");
        if (busy(s, J.num(a, "id"), date, start, end, exceptId)) return "sudah ada jadwal lain";
        return null;
    }

    static List<JsonObject> available(Store s, JsonObject svc, JsonObject address, String date, int start, int end, long exceptId) {
        long city = cityOf(s, address);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : s.rows("artisans")) {
            if (unavailable(s, a, svc, city, date, start, end, exceptId) == null) out.add(a);
        }
        return out;
    }

    static long basePrice(Store s, JsonObject svc) {
        JsonObject p = s.first("service_prices", x -> J.has(x, "service_id") && J.num(x, "service_id") == J.num(svc, "id"));
        if (p == null) p = s.first("service_prices", x -> !J.has(x, "service_id") && J.num(x, "category_id") == J.num(svc, "category_id"));
        return p == null ? 50000 : J.num(p, "price");
    }

    /** {base, surcharge, discount, total, voucher_id}; a voucher that does not apply is a 400 answer. */
    static JsonObject price(Store s, Form f, String voucherField) {
        long base = basePrice(s, f.service);
        long surcharge = 0;
        if (weekday(day(f.date)) == 7) surcharge += base * 20 / 100;
        if (f.start < 8 * 60 || f.end > 17 * 60) surcharge += 25000;
        long subtotal = base + surcharge;
        long discount = 0;
        Long voucherId = null;
        if (voucherField != null && !voucherField.isEmpty()) {
            long vid;
            try { vid = Long.parseLong(voucherField); } catch (NumberFormatException e) { vid = 0; }
            JsonObject v = s.find("vouchers", vid);
            if (v == null) throw ApiError.bad("Voucher tidak ditemukan.");
            long uid = J.num(f.user, "id");
            JsonObject uv = s.first("user_vouchers", x -> J.num(x, "user_id") == uid && J.num(x, "voucher_id") == J.num(v, "id"));
            if (uv == null || J.num(uv, "total") <= 0) throw ApiError.bad("Voucher " + J.str(v, "code") + " tidak anda miliki.");
            if (J.has(v, "expired_at") && J.str(v, "expired_at").compareTo(s.now()) < 0) throw ApiError.bad("Voucher " + J.str(v, "code") + " sudah kedaluwarsa.");
            JsonObject vc = J.obj(v, "category");
            JsonObject cat = s.find("categories", J.num(f.service, "category_id"));
            if (vc != null && (cat == null || !J.str(vc, "name").equalsIgnoreCase(J.str(cat, "name")))) {
                throw ApiError.bad("Voucher " + J.str(v, "code") + " hanya berlaku untuk layanan " + J.str(vc, "name") + ".");
            }
            if (J.has(v, "min_order") && subtotal < J.num(v, "min_order")) {
                throw ApiError.bad("Voucher " + J.str(v, "code") + " berlaku untuk pesanan minimal " + rupiah(J.num(v, "min_order")) + ".");
            }
            if (J.str(v, "type").equals("percent")) {
                discount = Math.round(subtotal * J.dbl(v, "value") / 100.0);
                if (J.has(v, "max_discount")) discount = Math.min(discount, J.num(v, "max_discount"));
            } else {
                discount = J.num(v, "value");
            }
            discount = Math.min(discount, subtotal);
            voucherId = J.num(v, "id");
        }
        return J.o("base", base, "surcharge", surcharge, "discount", discount, "total", subtotal - discount, "voucher_id", voucherId);
    }

    // ---- app endpoints ---------------------------------------------------------------------

    /** Form service, address, date, start_time, end_time[, voucher] → {total_artisan, price, ...}. */
    private Reply search(Req q) {
        Store s = q.store;
        Form f = form(q);
        List<JsonObject> free = available(s, f.service, f.address, f.date, f.start, f.end, 0);
        if (free.isEmpty()) {
            throw ApiError.bad("Maaf, tidak ada tukang " + J.str(f.service, "name") + " yang tersedia pada " + f.date + " "
                    + hhmmss(f.start).substring(0, 5) + "-" + hhmmss(f.end).substring(0, 5) + ". Silakan pilih jadwal lain.");
        }
        JsonObject p = price(s, f, q.str("voucher"));
        return Reply.data(J.o("total_artisan", free.size(), "price", J.num(p, "total"), "base_price", J.num(p, "base"),
                "surcharge", J.num(p, "surcharge"), "discount", J.num(p, "discount"), "voucher_id", p.get("voucher_id")));
    }

    /** Multipart service, address, date, start_time, end_time, task, description[, voucher], image[] files → {id, ...}. */
    private Reply request(Req q) {
        Store s = q.store;
        Form f = form(q);
        String task = q.need("task", "Jenis tugas wajib dipilih.").toLowerCase(Locale.ROOT);
        if (!task.equals("instalasi") && !task.equals("perbaikan") && !task.equals("lainnya")) throw ApiError.bad("Jenis tugas tidak valid.");
        if (available(s, f.service, f.address, f.date, f.start, f.end, 0).isEmpty()) {
            throw ApiError.bad("Maaf, tukang untuk jadwal ini sudah tidak tersedia. Silakan pilih jadwal lain.");
        }
        JsonObject p = price(s, f, q.str("voucher"));
        List<Req.Upload> files = uploads(q, "image[]", "image");
        if (files.size() > 4) throw ApiError.bad("Maksimal 4 foto.");
        JsonArray images = new JsonArray();
        for (Req.Upload u : files) {
            if (u.bytes.length == 0) continue;
            if (u.bytes.length > 8 * 1024 * 1024) throw ApiError.bad("Ukuran foto maksimal 8 MB.");
            images.add(s.putMedia(u.contentType, u.bytes, u.filename));
        }
        JsonObject a = f.address;
        JsonObject o = s.insert("orders", J.o(
                "user_id", J.num(f.user, "id"), "service_id", J.num(f.service, "id"),
                "address", J.o("id", J.num(a, "id"), "name", J.str(a, "name"), "address", J.str(a, "address"),
                        "gmap_address", J.str(a, "gmap_address"), "latitude", J.str(a, "latitude"),
                        "longitude", J.str(a, "longitude"), "district_id", J.num(a, "district_id")),
                "date", f.date, "start_time", hhmmss(f.start), "end_time", hhmmss(f.end),
                "task", task, "description", q.str("description"), "images", images,
                "voucher_id", p.get("voucher_id"), "price", J.pick(p, "base", "surcharge", "discount", "total"),
                "status", "request", "progress_status", SURVEY, "artisan_id", null,
                "survey", null, "job", null, "cancel", null, "activities", new JsonArray()));
        o.addProperty("number", number(o));
        if (J.has(o, "voucher_id")) {
            long vid = J.num(o, "voucher_id");
            JsonObject uv = s.first("user_vouchers", x -> J.num(x, "user_id") == J.num(f.user, "id") && J.num(x, "voucher_id") == vid);
            uv.addProperty("total", J.num(uv, "total") - 1);
        }
        activity(s, o, "Pesanan dibuat, menunggu tukang menerima pesanan");
        changed(s, o, null);
        return Reply.data(detailJson(s, o));
    }

    /** ?keyword=&page=&show=&status=<""|all|request|progress|done|cancel> → a page of ModelOrder, newest first. */
    private Reply list(Req q) {
        Store s = q.store;
        long uid = J.num(q.user(), "id");
        String status = q.str("status").toLowerCase(Locale.ROOT);
        String[] words = q.str("keyword").toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> rows = s.where("orders", o -> {
            if (J.num(o, "user_id") != uid) return false;
            if (!status.isEmpty() && !status.equals("all") && !status.equals(J.str(o, "status"))) return false;
            JsonObject svc = serviceOf(s, o);
            JsonObject cat = s.find("categories", J.num(svc, "category_id"));
            JsonObject art = artisanOf(s, o);
            String text = (J.str(o, "number") + " " + J.str(svc, "name") + " " + (cat == null ? "" : J.str(cat, "name")) + " "
                    + J.str(o, "task") + " " + J.str(o, "description") + " " + (art == null ? "" : J.str(art, "name"))).toLowerCase(Locale.ROOT);
            for (String w : words) if (!w.isEmpty() && !text.contains(w)) return false;
            return true;
        });
        rows.sort(Comparator.comparing((JsonObject o) -> J.str(o, "created_at")).thenComparingLong(o -> J.num(o, "id")).reversed());
        return Reply.data(Paging.page(rows, q.intParam("page", 1), q.intParam("show", 10), o -> orderJson(s, o)));
    }

    /** ?order= → {items: [ModelActivity {description, datetime}] newest first}. */
    private Reply activity(Req q) {
        JsonArray items = activitiesJson(own(q));
        return Reply.data(J.o("items", items, "total", items.size()));
    }

    /** {"data": [CancelModel {id, name, description}]}. */
    private Reply reasons(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject r : q.store.rows("cancel_reasons")) {
            out.add(J.o("id", J.num(r, "id"), "name", J.str(r, "name"), "description", J.str(r, "description")));
        }
        return Reply.data(out);
    }

    /** Why the order cannot be cancelled now, or null. */
    static String notCancellable(JsonObject o) {
        String st = J.str(o, "status");
        if (st.equals("cancel")) return "Pesanan sudah dibatalkan.";
        if (st.equals("done")) return "Pesanan sudah selesai.";
        JsonObject job = J.obj(o, "job");
        if (job != null && !J.str(job, "status").equals("reject") && !J.str(job, "status").equals("request")) {
            return "Pesanan yang sudah dalam pengerjaan tidak dapat dibatalkan.";
        }
        return null;
    }

    static void doCancel(Store s, JsonObject o, JsonObject reason, String by) {
        o.addProperty("status", "cancel");
        o.add("cancel", J.o("reason_id", J.num(reason, "id"), "reason", J.str(reason, "description"), "by", by, "datetime", s.now()));
        for (String part : new String[]{SURVEY, JOB}) {
            JsonObject inv = J.obj(o, part) == null ? null : J.obj(J.obj(o, part), "invoice");
            if (inv != null && !J.str(inv, "status").equals("paid")) inv.addProperty("status", "cancelled");
        }
        JsonObject job = J.obj(o, JOB);
        if (job != null && J.str(job, "status").equals("request")) job.addProperty("status", "cancel");
        if (J.has(o, "voucher_id")) {
            long vid = J.num(o, "voucher_id");
            JsonObject uv = s.first("user_vouchers", x -> J.num(x, "user_id") == J.num(o, "user_id") && J.num(x, "voucher_id") == vid);
            if (uv != null) uv.addProperty("total", J.num(uv, "total") + 1);
        }
        activity(s, o, (by.equals("user") ? "Pesanan dibatalkan: " : "Pesanan dibatalkan oleh tukang: ") + J.str(reason, "description"));
        notifyUser(s, o, "Pesanan dibatalkan", "Pesanan #" + J.str(o, "number") + " dibatalkan.");
        changed(s, o, "cancel");
    }

    /** _method=PUT, order, reason (a cancel_reasons id) → the cancelled order. */
    private Reply cancel(Req q) {
        Store s = q.store;
        JsonObject o = own(q);
        JsonObject reason = s.find("cancel_reasons", q.intParam("reason", 0));
        if (reason == null) throw ApiError.bad("Alasan pembatalan wajib dipilih.");
        String why = notCancellable(o);
        if (why != null) throw ApiError.bad(why);
        doCancel(s, o, reason, "user");
        return Reply.data(detailJson(s, o));
    }

    // ---- the handyman's side (controls) ----------------------------------------------------

    /** ?order=&service=&... (checks only) → which artisans could take the order, and why not the others. */
    private Reply availableControl(Req q) {
        Store s = q.store;
        JsonObject o = byId(s, q);
        JsonObject svc = serviceOf(s, o);
        long city = cityOf(s, J.obj(o, "address"));
        JsonArray out = new JsonArray();
        for (JsonObject a : s.rows("artisans")) {
            String why = unavailable(s, a, svc, city, J.str(o, "date"), minutes(J.str(o, "start_time"), ""), minutes(J.str(o, "end_time"), ""), J.num(o, "id"));
            out.add(J.o("id", J.num(a, "id"), "name", J.str(a, "name"), "available", why == null, "reason", why));
        }
        return Reply.json(200, J.o("order", J.num(o, "id"), "artisans", out));
    }

    /** ?order=[&artisan=] → a handyman (the given one or the first available) accepts; the survey is billed. */
    private Reply accept(Req q) {
        Store s = q.store;
        JsonObject o = byId(s, q);
        if (!J.str(o, "status").equals("request")) throw ApiError.bad("Pesanan tidak menunggu tukang (status " + J.str(o, "status") + ").");
        JsonObject svc = serviceOf(s, o);
        int start = minutes(J.str(o, "start_time"), ""), end = minutes(J.str(o, "end_time"), "");
        JsonObject a;
        if (!q.str("artisan").isEmpty()) {
            a = s.need("artisans", q.id("artisan", "artisan tidak valid."), "Tukang tidak ditemukan.");
            String why = unavailable(s, a, svc, cityOf(s, J.obj(o, "address")), J.str(o, "date"), start, end, J.num(o, "id"));
            if (why != null) throw ApiError.bad(J.str(a, "name") + " tidak dapat menerima pesanan ini: " + why + ".");
        } else {
            List<JsonObject> free = available(s, svc, J.obj(o, "address"), J.str(o, "date"), start, end, J.num(o, "id"));
            if (free.isEmpty()) throw ApiError.bad("Tidak ada tukang yang tersedia untuk pesanan ini.");
            a = free.get(0);
        }
        o.addProperty("artisan_id", J.num(a, "id"));
        o.addProperty("status", "progress");
        o.addProperty("progress_status", SURVEY);
        o.add("survey", J.o("name", "Survei " + J.str(svc, "name"), "status", "progress",
                "invoice", J.o("number", invoiceNumber(o, SURVEY, 1),
                        "grand_total", J.num(J.obj(o, "price"), "total"), "status", "billed", "paid_method", null)));
        ChatApi.ensureChannel(s, o);
        activity(s, o, "Pesanan diterima oleh " + J.str(a, "name") + ", survei pada " + J.str(o, "date") + " "
                + J.str(o, "start_time").substring(0, 5) + "-" + J.str(o, "end_time").substring(0, 5));
        notifyUser(s, o, "Pesanan diterima", J.str(a, "name") + " menerima pesanan #" + J.str(o, "number") + ".");
        changed(s, o, "accepted");
        return Reply.json(200, detailJson(s, o));
    }

    /**
     * ?order=&name=&start_date=&end_date=[&start_time=08:00&end_time=17:00]&items=[{name, note, value, qty, image}]
     * (a JSON array, in a JSON body or a form field) → the job quote; the user is asked to approve it.
     */
    private Reply quote(Req q) {
        Store s = q.store;
        JsonObject o = byId(s, q);
        if (!J.str(o, "status").equals("progress")) throw ApiError.bad("Pesanan belum diterima tukang atau sudah berakhir.");
        JsonObject old = J.obj(o, JOB);
        if (old != null && !J.str(old, "status").equals("reject")) throw ApiError.bad("Penawaran pekerjaan sudah dikirim (status " + J.str(old, "status") + ").");
        String startDate = q.str("start_date").isEmpty() ? J.str(o, "date") : q.str("start_date");
        String endDate = q.str("end_date").isEmpty() ? startDate : q.str("end_date");
        if (day(startDate) == null || day(endDate) == null || endDate.compareTo(startDate) < 0) throw ApiError.bad("Tanggal pekerjaan tidak valid.");
        int st = minutes(q.str("start_time").isEmpty() ? "08:00" : q.str("start_time"), "Jam mulai tidak valid.");
        int et = minutes(q.str("end_time").isEmpty() ? "17:00" : q.str("end_time"), "Jam selesai tidak valid.");
        JsonArray itemsIn;
        try {
            JsonElement e = com.google.gson.JsonParser.parseString(q.need("items", "items wajib diisi (JSON array)."));
            itemsIn = e.getAsJsonArray();
        } catch (RuntimeException e) {
            if (e instanceof ApiError) throw e;
            throw ApiError.bad("items harus JSON array [{name, note, value, qty, image}].");
        }
        if (itemsIn.size() == 0) throw ApiError.bad("Penawaran harus memiliki minimal satu item.");
        JsonArray items = new JsonArray();
        long total = 0;
        for (JsonElement e : itemsIn) {
            if (!e.isJsonObject()) throw ApiError.bad("Setiap item harus objek.");
            JsonObject it = e.getAsJsonObject();
            if (J.str(it, "name").isEmpty() || J.dbl(it, "value") <= 0) throw ApiError.bad("Setiap item perlu name dan value > 0.");
            long qty = J.has(it, "qty") ? J.num(it, "qty") : 1;
            if (qty <= 0) throw ApiError.bad("qty harus lebih dari 0.");
            items.add(J.o("name", J.str(it, "name"), "note", J.strOrNull(it, "note"), "value", J.dbl(it, "value"), "qty", qty,
                    "image", J.has(it, "image") ? J.str(it, "image") : "img/job-item-" + (items.size() + 1) + ".png"));
            total += Math.round(J.dbl(it, "value") * qty);
        }
        JsonObject svc = serviceOf(s, o);
        String name = q.str("name").isEmpty() ? "Pengerjaan " + J.str(svc, "name") : q.str("name");
        int version = old == null ? 1 : (int) J.num(old, "version") + 1;
        o.add(JOB, J.o("name", name, "status", "request", "version", version,
                "start_date", startDate, "end_date", endDate, "start_time", hhmmss(st), "end_time", hhmmss(et),
                "invoice", J.o("number", invoiceNumber(o, JOB, version),
                        "grand_total", total, "status", "draft", "paid_method", null, "items", items)));
        JsonObject survey = J.obj(o, SURVEY);
        if (survey != null) survey.addProperty("status", "done");
        o.addProperty("progress_status", JOB);
        JsonObject a = artisanOf(s, o);
        activity(s, o, (a == null ? "Tukang" : J.str(a, "name")) + " mengirim penawaran pekerjaan " + rupiah(total) + ", menunggu persetujuan anda");
        notifyUser(s, o, "Penawaran pekerjaan", "Penawaran " + rupiah(total) + " untuk pesanan #" + J.str(o, "number") + ".");
        Pusher.trigger(Pusher.userChannel(J.num(o, "user_id")), "job_approval", J.o("data", J.o("id", J.num(o, "id"), "number", J.str(o, "number"))));
        changed(s, o, null);
        return Reply.json(200, JobApi.jobDetailJson(s, o));
    }

    /** ?order= → the approved job is done; the order is finished (the user may review it). */
    private Reply finish(Req q) {
        Store s = q.store;
        JsonObject o = byId(s, q);
        JsonObject job = J.obj(o, JOB);
        if (!J.str(o, "status").equals("progress") || job == null || !J.str(job, "status").equals("progress")) {
            throw ApiError.bad("Hanya pekerjaan yang sudah disetujui yang dapat diselesaikan.");
        }
        job.addProperty("status", "done");
        o.addProperty("status", "done");
        activity(s, o, "Pekerjaan selesai");
        notifyUser(s, o, "Pekerjaan selesai", "Pesanan #" + J.str(o, "number") + " selesai. Beri ulasan untuk tukang anda.");
        changed(s, o, "job_finish");
        return Reply.json(200, detailJson(s, o));
    }

    /** ?order=&reason=<cancel_reasons id> → the handyman cancels the order. */
    private Reply cancelByArtisan(Req q) {
        Store s = q.store;
        JsonObject o = byId(s, q);
        String why = notCancellable(o);
        if (why != null) throw ApiError.bad(why);
        JsonObject reason = s.find("cancel_reasons", q.intParam("reason", 0));
        if (reason == null) reason = J.o("id", 0, "description", q.str("reason").isEmpty() ? "Tukang berhalangan" : q.str("reason"));
        doCancel(s, o, reason, "artisan");
        return Reply.json(200, detailJson(s, o));
    }

    // ---- multipart with repeated file parts -------------------------------------------------

    /** Every file part named as one of the names, in order, typed by its file name where the client gave no image type. */
    static List<Req.Upload> uploads(Req q, String... names) {
        List<Req.Upload> out = new ArrayList<>();
        for (Req.Upload u : q.files) {
            if (!Arrays.asList(names).contains(u.field)) continue;
            String ctype = u.contentType.equals("multipart/form-data") || u.contentType.equals("application/octet-stream")
                    ? guessType(u.filename) : u.contentType;
            out.add(new Req.Upload(u.field, u.filename, ctype, u.bytes));
        }
        return out;
    }

    private static String guessType(String filename) {
        String f = filename.toLowerCase(Locale.ROOT);
        if (f.endsWith(".png")) return "image/png";
        if (f.endsWith(".jpg") || f.endsWith(".jpeg")) return "image/jpeg";
        if (f.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }
}
