// Stand-in for the app's backend (test tooling, not app code): the job quote, its approval, and paying invoices.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.UUID;

/**
 * The job and payments. An order has a survey (billed once a handyman accepts) and,
 * after the handyman's quote, a job whose invoice is billed when the user approves it.
 *
 * <p>Payments (table "payments"): OVO (order/payment/ovo) is a billing service that asks the user
 * to confirm in the OVO app; here that never happens, so every OVO payment ends unpaid: after
 * settings.ovo_result_delay_ms (default 3000, -Dbackend.ovoDelayMs) it turns FAILED and the event
 * "payment.ovo" {"data": OvoModel} reaches the app on private-order_user.&lt;userId&gt;. A card
 * payment (order/payment/cc) only hands out a token for the card screen (a Midtrans stand-in on the
 * app side, which always answers unpaid). The handyman side can record a payment received another
 * way (POST /control/order/pay).
 */
public final class JobApi implements Area {

    @Override
    public void routes(Router r) {
        r.user("GET", "order/job/detail", q -> Reply.data(jobDetailJson(q.store, withSurvey(q))));
        r.user("POST", "order/job/approval", this::approval);
        r.user("POST", "order/payment/ovo", this::ovo);
        r.user("POST", "order/payment/cc", this::card);
        r.control("POST", "order/pay", this::pay);
        r.control("POST", "payment/ovo-delay", q -> {
            q.store.settings().addProperty("ovo_result_delay_ms", Math.max(0, q.intParam("ms", 3000)));
            return Reply.json(200, J.o("ovo_result_delay_ms", ovoDelay(q.store)));
        });
    }

    private static JsonObject withSurvey(Req q) {
        JsonObject o = OrderApi.own(q);
        if (J.obj(o, OrderApi.SURVEY) == null) throw ApiError.bad("Pesanan ini belum memiliki survei: belum ada tukang yang menerima.");
        return o;
    }

    static long ovoDelay(Store s) {
        return s.setting("ovo_result_delay_ms", Long.getLong("backend.ovoDelayMs", 3000L));
    }

    /** The method as the job screen shows it (never empty: it capitalises the first letter). */
    private static String method(JsonObject inv) {
        String m = J.str(inv, "paid_method");
        return m.isEmpty() ? "-" : m;
    }

    /**
     * ModelJobDetail: {order_id, survey: {name, status, start_date, start_time, invoice {number,
     * grand_total, paid_method, status}}, job: null | {name, status, start_date, end_date, start_time,
     * end_time, invoice {number, grand_total, paid_method, status, items [{name, note, value, qty,
     * image {lg, md, sm, xs}}]}}}.
     */
    static JsonObject jobDetailJson(Store s, JsonObject o) {
        JsonObject survey = J.obj(o, OrderApi.SURVEY);
        JsonObject sInv = survey == null ? new JsonObject() : J.obj(survey, "invoice");
        JsonObject out = J.o("order_id", J.num(o, "id"), "number", J.str(o, "number"),
                "survey", survey == null ? null : J.o("name", J.str(survey, "name"), "status", J.str(survey, "status"),
                        "start_date", J.str(o, "date"), "start_time", J.str(o, "start_time"),
                        "invoice", J.o("number", J.str(sInv, "number"), "grand_total", J.num(sInv, "grand_total"),
                                "paid_method", method(sInv), "status", J.str(sInv, "status"))),
                "job", null);
        JsonObject job = J.obj(o, OrderApi.JOB);
        if (job != null) {
            JsonObject inv = J.obj(job, "invoice");
            JsonArray items = new JsonArray();
            for (JsonObject it : J.objects(J.arr(inv, "items"))) {
                items.add(J.o("name", J.str(it, "name"), "note", J.strOrNull(it, "note"), "value", J.dbl(it, "value"),
                        "qty", J.num(it, "qty"), "image", s.icon(J.str(it, "image"))));
            }
            out.add("job", J.o("name", J.str(job, "name"), "status", J.str(job, "status"),
                    "start_date", J.str(job, "start_date"), "end_date", J.str(job, "end_date"),
                    "start_time", J.str(job, "start_time"), "end_time", J.str(job, "end_time"),
                    "invoice", J.o("number", J.str(inv, "number"), "grand_total", J.num(inv, "grand_total"),
                            "paid_method", method(inv), "status", J.str(inv, "status"), "items", items)));
        }
        return out;
    }

    /** Form order, status=approve|reject → the job detail after the answer. */
    private Reply approval(Req q) {
        Store s = q.store;
        JsonObject o = withSurvey(q);
        String status = q.need("status", "Status wajib diisi (approve atau reject).").toLowerCase(Locale.ROOT);
        if (!status.equals("approve") && !status.equals("reject")) throw ApiError.bad("Status harus approve atau reject.");
        JsonObject job = J.obj(o, OrderApi.JOB);
        if (!J.str(o, "status").equals("progress") || job == null || !J.str(job, "status").equals("request")) {
            throw ApiError.bad("Tidak ada penawaran pekerjaan yang menunggu persetujuan.");
        }
        JsonObject inv = J.obj(job, "invoice");
        if (status.equals("approve")) {
            job.addProperty("status", "progress");
            inv.addProperty("status", "billed");
            OrderApi.activity(s, o, "Anda menyetujui penawaran pekerjaan " + OrderApi.rupiah(J.num(inv, "grand_total"))
                    + ", dikerjakan " + J.str(job, "start_date") + (J.str(job, "end_date").equals(J.str(job, "start_date")) ? "" : " s.d. " + J.str(job, "end_date")));
        } else {
            job.addProperty("status", "reject");
            inv.addProperty("status", "cancelled");
            OrderApi.activity(s, o, "Anda menolak penawaran pekerjaan");
        }
        OrderApi.changed(s, o, null);
        return Reply.data(jobDetailJson(s, o));
    }

    /** The survey or job invoice the payment is for, which must be billed. */
    private static JsonObject billed(JsonObject o, String type) {
        if (!type.equals(OrderApi.SURVEY) && !type.equals(OrderApi.JOB)) throw ApiError.bad("Tipe tagihan harus survey atau job.");
        JsonObject part = J.obj(o, type);
        JsonObject inv = part == null ? null : J.obj(part, "invoice");
        if (inv == null) throw ApiError.bad("Tagihan " + (type.equals(OrderApi.JOB) ? "pekerjaan" : "survei") + " belum ada.");
        if (J.str(inv, "status").equals("paid")) throw ApiError.bad("Tagihan " + J.str(inv, "number") + " sudah dibayar.");
        if (!J.str(inv, "status").equals("billed")) throw ApiError.bad("Tagihan " + J.str(inv, "number") + " belum dapat dibayar.");
        return inv;
    }

    /** OvoModel: id, order_id, invoice_id (the invoice number), status, failure_code, failure_message, transaction_date. */
    static JsonObject ovoJson(JsonObject p) {
        return J.o("id", J.num(p, "id"), "order_id", String.valueOf(J.num(p, "order_id")), "invoice_id", J.str(p, "invoice"),
                "status", J.str(p, "status"), "failure_code", J.strOrNull(p, "failure_code"),
                "failure_message", J.strOrNull(p, "failure_message"), "transaction_date", J.strOrNull(p, "transaction_date"),
                "phone", J.str(p, "phone"), "amount", J.num(p, "amount"), "type", J.str(p, "type"));
    }

    /** Form order, phone ("08..."), type=survey|job → the OVO payment, PENDING; it fails later (see the class comment). */
    private Reply ovo(Req q) {
        Store s = q.store;
        JsonObject o = OrderApi.own(q);
        String type = q.need("type", "Tipe tagihan wajib diisi.").toLowerCase(Locale.ROOT);
        JsonObject inv = billed(o, type);
        String phone = q.str("phone").replaceAll("[\\s-]", "");
        if (!phone.matches("08[0-9]{8,11}")) throw ApiError.bad("Nomor OVO tidak valid. Masukkan nomor yang terdaftar di OVO.");
        String number = J.str(inv, "number");
        if (s.first("payments", p -> J.str(p, "invoice").equals(number) && J.str(p, "status").equals("PENDING") && J.str(p, "method").equals("ovo")) != null) {
            throw ApiError.bad("Pembayaran OVO untuk tagihan ini masih menunggu konfirmasi.");
        }
        JsonObject p = s.insert("payments", J.o("order_id", J.num(o, "id"), "user_id", J.num(o, "user_id"), "type", type,
                "invoice", number, "amount", J.num(inv, "grand_total"), "method", "ovo", "phone", phone,
                "status", "PENDING", "failure_code", null, "failure_message", null, "transaction_date", null));
        OrderApi.activity(s, o, "Menunggu konfirmasi pembayaran OVO " + OrderApi.rupiah(J.num(inv, "grand_total")) + " di nomor " + phone);
        OrderApi.changed(s, o, null);
        Pusher.later(s, ovoDelay(s), () -> ovoFailed(s, J.num(p, "id")));
        return Reply.data(ovoJson(p));
    }

    /** The OVO billing answers: never confirmed, so the payment fails and the invoice stays unpaid. */
    private static void ovoFailed(Store s, long paymentId) {
        JsonObject p = s.find("payments", paymentId);
        if (p == null || !J.str(p, "status").equals("PENDING")) return;
        p.addProperty("status", "FAILED");
        p.addProperty("failure_code", "USER_DID_NOT_AUTHORIZE_THE_PAYMENT");
        p.addProperty("failure_message", "Pembayaran tidak dikonfirmasi di aplikasi OVO sampai batas waktu. Tagihan belum dibayar.");
        p.addProperty("transaction_date", s.now());
        JsonObject o = s.find("orders", J.num(p, "order_id"));
        if (o != null) {
            OrderApi.activity(s, o, "Pembayaran OVO gagal: tagihan " + J.str(p, "invoice") + " belum dibayar");
        }
        Pusher.trigger(Pusher.userChannel(J.num(p, "user_id")), "payment.ovo", J.o("data", ovoJson(p)));
        if (o != null) OrderApi.changed(s, o, null);
    }

    /** Form order, type=survey|job → {order_id, token} for the card payment screen. */
    private Reply card(Req q) {
        Store s = q.store;
        JsonObject o = OrderApi.own(q);
        String type = q.need("type", "Tipe tagihan wajib diisi.").toLowerCase(Locale.ROOT);
        JsonObject inv = billed(o, type);
        String token = UUID.randomUUID().toString();
        s.insert("payments", J.o("order_id", J.num(o, "id"), "user_id", J.num(o, "user_id"), "type", type,
                "invoice", J.str(inv, "number"), "amount", J.num(inv, "grand_total"), "method", "credit_card",
                "token", token, "status", "PENDING"));
        return Reply.data(J.o("order_id", String.valueOf(J.num(o, "id")), "token", token,
                "invoice", J.str(inv, "number"), "amount", J.num(inv, "grand_total")));
    }

    /**
     * ?order=&type=survey|job[&method=cash] → the handyman records the invoice paid (method "ovo"
     * also sends the app a COMPLETED payment.ovo).
     */
    private Reply pay(Req q) {
        Store s = q.store;
        JsonObject o = OrderApi.byId(s, q);
        String type = q.str("type").isEmpty() ? OrderApi.SURVEY : q.str("type").toLowerCase(Locale.ROOT);
        JsonObject inv = billed(o, type);
        String method = q.str("method").isEmpty() ? "cash" : q.str("method").toLowerCase(Locale.ROOT);
        inv.addProperty("status", "paid");
        inv.addProperty("paid_method", method);
        // an OVO payment the user started and still waits on is the one confirmed here (else it would fail later)
        JsonObject p = s.first("payments", x -> J.str(x, "invoice").equals(J.str(inv, "number"))
                && J.str(x, "status").equals("PENDING") && J.str(x, "method").equals(method));
        if (p == null) {
            p = s.insert("payments", J.o("order_id", J.num(o, "id"), "user_id", J.num(o, "user_id"), "type", type,
                    "invoice", J.str(inv, "number"), "amount", J.num(inv, "grand_total"), "method", method));
        }
        p.addProperty("status", "COMPLETED");
        p.addProperty("transaction_date", s.now());
        OrderApi.activity(s, o, "Pembayaran tagihan " + J.str(inv, "number") + " " + OrderApi.rupiah(J.num(inv, "grand_total"))
                + " diterima (" + method + ")");
        if (method.equals("ovo")) Pusher.trigger(Pusher.userChannel(J.num(o, "user_id")), "payment.ovo", J.o("data", ovoJson(p)));
        OrderApi.changed(s, o, null);
        return Reply.json(200, OrderApi.detailJson(s, o));
    }
}
