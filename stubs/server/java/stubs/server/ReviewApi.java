// Stand-in for the app's backend (test tooling, not app code): handymen's reviews.
package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;

/**
 * Reviews, table "reviews": {order_id (null for reviews older than the app's orders),
 * artisan_id, user_id, reviewer_name, rating 1-5, description, created_at}. One review per finished
 * order; a handyman's score is the average of their ratings.
 */
public final class ReviewApi implements Area {

    @Override
    public void routes(Router r) {
        r.user("GET", "order/review/get", this::list);
        r.user("POST", "order/review/store", this::store);
        r.user("GET", "order/review/show", this::show);
    }

    static List<JsonObject> reviewsOf(Store s, long artisanId) {
        return s.where("reviews", o -> J.num(o, "artisan_id") == artisanId);
    }

    /** The average rating with one decimal ("4.5"), "0" without reviews. */
    static String score(Store s, long artisanId) {
        List<JsonObject> rows = reviewsOf(s, artisanId);
        if (rows.isEmpty()) return "0";
        long sum = 0;
        for (JsonObject o : rows) sum += J.num(o, "rating");
        return BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(rows.size()), 1, RoundingMode.HALF_UP).toPlainString();
    }

    /** ModelItemReview: id, rating (numeric text), description, created_at, is_mine, user {name, image}. */
    static JsonObject reviewJson(Store s, JsonObject r, long me) {
        JsonObject u = J.has(r, "user_id") ? s.find("users", J.num(r, "user_id")) : null;
        String name = u != null ? J.str(u, "name") : J.str(r, "reviewer_name");
        return J.o("id", J.num(r, "id"), "order_id", J.has(r, "order_id") ? J.num(r, "order_id") : null,
                "rating", String.valueOf(J.num(r, "rating")), "description", J.str(r, "description"),
                "created_at", J.str(r, "created_at"), "is_mine", u != null && J.num(u, "id") == me,
                "user", J.o("name", name.isEmpty() ? "Pengguna" : name, "image", u == null ? null : s.url(J.str(u, "photo"))));
    }

    /** ?artisan=&page= → {items (newest first, 10 a page), summary_score, to, total, ...}. */
    private Reply list(Req q) {
        Store s = q.store;
        JsonObject me = q.user();
        long artisanId;
        try { artisanId = Long.parseLong(q.str("artisan")); } catch (NumberFormatException e) { throw ApiError.bad("Tukang tidak ditemukan."); }
        if (s.find("artisans", artisanId) == null) throw ApiError.bad("Tukang tidak ditemukan.");
        List<JsonObject> rows = reviewsOf(s, artisanId);
        rows.sort(Comparator.comparing((JsonObject o) -> J.str(o, "created_at")).thenComparingLong(o -> J.num(o, "id")).reversed());
        JsonObject page = Paging.page(rows, q.intParam("page", 1), q.intParam("show", 10), r -> reviewJson(s, r, J.num(me, "id")));
        page.addProperty("summary_score", score(s, artisanId));
        page.addProperty("total_review", rows.size());
        return Reply.data(page);
    }

    /** Form order, rating (1-5), description → the review; a second review of the same order is refused. */
    private Reply store(Req q) {
        Store s = q.store;
        JsonObject o = OrderApi.own(q);
        if (!J.str(o, "status").equals("done") || !J.has(o, "artisan_id")) {
            throw ApiError.bad("Ulasan hanya dapat diberikan untuk pesanan yang sudah selesai.");
        }
        long orderId = J.num(o, "id");
        if (s.first("reviews", r -> J.num(r, "order_id") == orderId) != null) {
            throw ApiError.bad("Anda sudah memberi ulasan untuk pesanan ini.");
        }
        int rating = q.intParam("rating", 0);
        if (rating < 1 || rating > 5) throw ApiError.bad("Beri nilai 1 sampai 5 bintang.");
        String text = q.str("description");
        if (text.length() > 1000) throw ApiError.bad("Ulasan maksimal 1000 karakter.");
        JsonObject r = s.insert("reviews", J.o("order_id", orderId, "artisan_id", J.num(o, "artisan_id"),
                "user_id", J.num(o, "user_id"), "rating", rating, "description", text));
        OrderApi.activity(s, o, "Anda memberi ulasan " + rating + " bintang");
        OrderApi.changed(s, o, null);
        return Reply.data(reviewJson(s, r, J.num(o, "user_id")));
    }

    /** ?order= → the user's review of the order ({rating, description, ...}), 404 when there is none. */
    private Reply show(Req q) {
        Store s = q.store;
        JsonObject o = OrderApi.own(q);
        long orderId = J.num(o, "id");
        JsonObject r = s.first("reviews", x -> J.num(x, "order_id") == orderId);
        if (r == null) throw ApiError.notFound("Belum ada ulasan untuk pesanan ini.");
        JsonObject out = reviewJson(s, r, J.num(o, "user_id"));
        out.add("artisan", OrderApi.artisanJson(s, OrderApi.artisanOf(s, o)));
        return Reply.data(out);
    }
}
