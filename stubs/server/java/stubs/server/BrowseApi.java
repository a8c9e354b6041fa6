// Stand-in for the app's backend (test tooling, not app code): service categories, search, posts, notifications.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Browsing. Tables: "categories" (id, name, icon, featured, order), "services" (the
 * sub-categories a user orders: id, category_id, name, icon), "post_categories", "posts" and
 * "notifications" (per user_id, with a read flag "readed").
 */
public final class BrowseApi implements Area {

    @Override
    public void routes(Router r) {
        r.general("GET", "service-category/get", this::categories);
        r.general("GET", "service-category-featured/get", this::featured);
        r.general("GET", "service-search", this::search);
        r.general("GET", "post/get-category", this::postCategories);
        r.general("GET", "post/get", this::posts);
        r.general("GET", "post/show", this::post);
        r.user("GET", "notification/get", this::notifications);
        r.user("GET", "notification/show", this::notification);
        r.user("GET", "notification/readed", this::readAll);
    }

    // ---- service categories ----------------------------------------------------------------

    static List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> J.has(o, "order") ? J.num(o, "order") : J.num(o, "id"))
                .thenComparingLong(o -> J.num(o, "id")));
        return rows;
    }

    /** ModelSubKategori: id, name, category (the category's name), icon{lg,md,sm,xs}. */
    public static JsonObject serviceJson(Store s, JsonObject svc) {
        JsonObject cat = s.find("categories", J.num(svc, "category_id"));
        JsonObject o = J.o("id", J.num(svc, "id"), "name", J.str(svc, "name"),
                "category", cat == null ? "" : J.str(cat, "name"), "category_id", J.num(svc, "category_id"),
                "icon", s.icon(J.str(svc, "icon")));
        if (J.has(svc, "description")) o.addProperty("description", J.str(svc, "description"));
        return o;
    }

    static List<JsonObject> servicesOf(Store s, long categoryId) {
        return sorted(s.where("services", o -> J.num(o, "category_id") == categoryId && !J.bool(o, "hidden")));
    }

    /** {"data": {"items": [ModelKategori {id, name, icon, subs: [ModelSubKategori]}]}}. */
    private Reply categories(Req q) {
        Store s = q.store;
        JsonArray items = new JsonArray();
        for (JsonObject c : sorted(s.where("categories", o -> !J.bool(o, "hidden")))) {
            JsonArray subs = new JsonArray();
            for (JsonObject svc : servicesOf(s, J.num(c, "id"))) subs.add(serviceJson(s, svc));
            items.add(J.o("id", J.num(c, "id"), "name", J.str(c, "name"), "icon", s.icon(J.str(c, "icon")), "subs", subs));
        }
        return Reply.data(J.o("items", items, "total", items.size()));
    }

    /**
     * The categories marked featured, as ModelSubKategori tiles ({id, name, category, icon}):
     * HomeFragment hands the tile's name to ServiceKategoriActivity, which selects the category
     * chip of that name.
     */
    private Reply featured(Req q) {
        Store s = q.store;
        JsonArray items = new JsonArray();
        for (JsonObject c : sorted(s.where("categories", o -> J.bool(o, "featured") && !J.bool(o, "hidden")))) {
            items.add(J.o("id", J.num(c, "id"), "name", J.str(c, "name"), "category", J.str(c, "name"),
                    "icon", s.icon(J.str(c, "icon"))));
        }
        return Reply.data(J.o("items", items, "total", items.size()));
    }

    /** ?keyword= → {"data": [ModelSubKategori]}: services whose name or category holds every word. */
    private Reply search(Req q) {
        Store s = q.store;
        String[] words = q.str("keyword").toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray out = new JsonArray();
        for (JsonObject c : sorted(s.where("categories", o -> !J.bool(o, "hidden")))) {
            for (JsonObject svc : servicesOf(s, J.num(c, "id"))) {
                String text = (J.str(svc, "name") + " " + J.str(c, "name") + " " + J.str(svc, "keywords")).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) if (!w.isEmpty() && !text.contains(w)) all = false;
                if (all) out.add(serviceJson(s, svc));
            }
        }
        // the app shows its no-result panel for a non-2xx answer
        if (out.size() == 0) throw ApiError.bad("Layanan \"" + q.str("keyword") + "\" tidak ditemukan");
        return Reply.data(out);
    }

    // ---- posts -----------------------------------------------------------------------------

    private static JsonObject postCategoryJson(Store s, JsonObject c) {
        return J.o("id", J.num(c, "id"), "name", J.str(c, "name"), "description", J.str(c, "description"),
                "icon", s.icon(J.strOrNull(c, "icon")), "publish", J.bool(c, "publish"), "is_select", false);
    }

    /** ModelPost: id, title, description (HTML), image{..}, date, category{id, name}. */
    static JsonObject postJson(Store s, JsonObject p) {
        JsonObject c = s.find("post_categories", J.num(p, "category_id"));
        return J.o("id", J.num(p, "id"), "title", J.str(p, "title"), "description", J.str(p, "description"),
                "image", s.icon(J.str(p, "image")), "date", J.str(p, "date"), "publish", J.bool(p, "publish"),
                "category", c == null ? null : J.o("id", J.num(c, "id"), "name", J.str(c, "name")));
    }

    private Reply postCategories(Req q) {
        Store s = q.store;
        JsonArray items = new JsonArray();
        for (JsonObject c : sorted(s.where("post_categories", o -> J.bool(o, "publish")))) items.add(postCategoryJson(s, c));
        return Reply.data(J.o("items", items, "total", items.size()));
    }

    /** ?category_id=<""|id>&page=&show= → published posts, newest first, paged. */
    private Reply posts(Req q) {
        Store s = q.store;
        String cat = q.str("category_id");
        long catId;
        try { catId = cat.isEmpty() || cat.equals("0") ? 0 : Long.parseLong(cat); } catch (NumberFormatException e) { throw ApiError.bad("category_id tidak valid."); }
        List<JsonObject> rows = s.where("posts", p -> J.bool(p, "publish") && (catId == 0 || J.num(p, "category_id") == catId));
        rows.sort(Comparator.comparing((JsonObject p) -> J.str(p, "date")).reversed());
        return Reply.data(Paging.page(rows, q.intParam("page", 1), q.intParam("show", 10), p -> postJson(s, p)));
    }

    private Reply post(Req q) {
        JsonObject p = q.store.need("posts", q.id("id", "Id post tidak valid."), "Post tidak ditemukan.");
        if (!J.bool(p, "publish")) throw ApiError.notFound("Post tidak ditemukan.");
        return Reply.data(postJson(q.store, p));
    }

    // ---- notifications ---------------------------------------------------------------------

    /** ModelNotification: id, name, description, page, data (text or null), datetime, image{..}|null, readed. */
    static JsonObject notificationJson(Store s, JsonObject n) {
        return J.o("id", J.num(n, "id"), "name", J.str(n, "name"), "description", J.str(n, "description"),
                "page", J.str(n, "page"), "data", J.strOrNull(n, "data"), "datetime", J.str(n, "datetime"),
                "image", s.icon(J.strOrNull(n, "image")), "readed", J.bool(n, "readed"));
    }

    /** Adds a notification for the user (for other areas and the controls). */
    public static JsonObject notify(Store s, long userId, String page, String data, String name, String description, String image) {
        return s.insert("notifications", J.o("user_id", userId, "page", page, "data", data, "name", name,
                "description", description, "image", image, "datetime", s.now(), "readed", false));
    }

    /** ?type=<""|post|order|inbox|voucher>&page=&show= → the user's notifications, newest first. */
    private Reply notifications(Req q) {
        Store s = q.store;
        long uid = J.num(q.user(), "id");
        String type = q.str("type").toLowerCase(Locale.ROOT);
        List<JsonObject> rows = s.where("notifications", n -> J.num(n, "user_id") == uid
                && (type.isEmpty() || type.equals(J.str(n, "page"))));
        rows.sort(Comparator.comparing((JsonObject n) -> J.str(n, "datetime")).thenComparingLong(n -> J.num(n, "id")).reversed());
        JsonObject page = Paging.page(rows, q.intParam("page", 1), q.intParam("show", 10), n -> notificationJson(s, n));
        page.addProperty("unread", rows.stream().filter(n -> !J.bool(n, "readed")).count());
        return Reply.data(page);
    }

    private JsonObject own(Req q, long id) {
        long uid = J.num(q.user(), "id");
        JsonObject n = q.store.find("notifications", id);
        if (n == null || J.num(n, "user_id") != uid) throw ApiError.notFound("Notifikasi tidak ditemukan.");
        return n;
    }

    /** ?id= → the notification, now marked read. */
    private Reply notification(Req q) {
        JsonObject n = own(q, q.id("id", "Id notifikasi tidak valid."));
        n.addProperty("readed", true);
        return Reply.data(notificationJson(q.store, n));
    }

    /** ?id[]=1&id[]=2 → marks those of the user's notifications read (all of them when no id is given). */
    private Reply readAll(Req q) {
        Store s = q.store;
        long uid = J.num(q.user(), "id");
        Set<Long> ids = new HashSet<>();
        for (String v : q.list("id")) {
            try { ids.add(Long.parseLong(v.trim())); } catch (NumberFormatException e) { throw ApiError.bad("Id notifikasi tidak valid: " + v); }
        }
        List<JsonObject> marked = new ArrayList<>();
        for (JsonObject n : s.where("notifications", o -> J.num(o, "user_id") == uid)) {
            if (ids.isEmpty() || ids.contains(J.num(n, "id"))) {
                n.addProperty("readed", true);
                marked.add(n);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject n : marked) items.add(notificationJson(s, n));
        long unread = s.where("notifications", o -> J.num(o, "user_id") == uid && !J.bool(o, "readed")).size();
        return Reply.data(J.o("items", items, "unread", unread));
    }
}
