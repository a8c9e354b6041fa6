// Stand-in for the app's backend (test tooling, not app code): regions and the user's addresses.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Addresses. Regions: "states", "cities" (state_id), "districts" (city_id). Addresses:
 * rows of "addresses" per user_id; a user with addresses always has exactly one primary.
 */
public final class AddressApi implements Area {

    @Override
    public void init(Store s) {
        for (JsonObject u : s.rows("users")) ensurePrimary(s, J.num(u, "id"));
    }

    @Override
    public void routes(Router r) {
        r.general("GET", "region/state/get", q -> regions(q.store.rows("states")));
        r.general("GET", "region/city/get", q -> {
            long state = q.id("state", "Provinsi wajib dipilih.");
            return regions(q.store.where("cities", c -> J.num(c, "state_id") == state));
        });
        r.general("GET", "region/district/get", q -> {
            long city = q.id("city", "Kota wajib dipilih.");
            return regions(q.store.where("districts", d -> J.num(d, "city_id") == city));
        });
        r.user("GET", "setting/address/get", q -> list(q.store, J.num(q.user(), "id")));
        r.user("GET", "setting/address/show", q -> Reply.data(addressJson(q.store, own(q))));
        r.user("POST", "setting/address/store", this::store);
        r.user("PUT", "setting/address/update", this::update);
        r.user("DELETE", "setting/address/delete", this::delete);
    }

    private static Reply regions(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> J.str(o, "name")));
        JsonArray items = new JsonArray();
        for (JsonObject o : rows) items.add(J.o("id", J.num(o, "id"), "name", J.str(o, "name")));
        return Reply.data(J.o("items", items, "total", items.size()));
    }

    /** {id, name, district: {id, name, city: {id, name, state: {id, name}}}} of a district id. */
    static JsonObject districtJson(Store s, long districtId) {
        JsonObject d = s.find("districts", districtId);
        if (d == null) return null;
        JsonObject c = s.find("cities", J.num(d, "city_id"));
        JsonObject st = c == null ? null : s.find("states", J.num(c, "state_id"));
        return J.o("id", J.num(d, "id"), "name", J.str(d, "name"),
                "city", c == null ? null : J.o("id", J.num(c, "id"), "name", J.str(c, "name"),
                        "state", st == null ? null : J.o("id", J.num(st, "id"), "name", J.str(st, "name"))));
    }

    /** ModelAlamat: id, name, address, gmap_address, latitude, longitude, rt, rw, primary, district{..city{..state}}. */
    public static JsonObject addressJson(Store s, JsonObject a) {
        return J.o("id", J.num(a, "id"), "name", J.str(a, "name"), "address", J.str(a, "address"),
                "gmap_address", J.str(a, "gmap_address"), "latitude", J.str(a, "latitude"), "longitude", J.str(a, "longitude"),
                "rt", J.str(a, "rt"), "rw", J.str(a, "rw"), "primary", J.bool(a, "primary"),
                "district", districtJson(s, J.num(a, "district_id")),
                "created_at", J.strOrNull(a, "created_at"), "updated_at", J.strOrNull(a, "updated_at"));
    }

    static List<JsonObject> addressesOf(Store s, long userId) {
        List<JsonObject> rows = s.where("addresses", a -> J.num(a, "user_id") == userId);
        rows.sort(Comparator.comparing((JsonObject a) -> !J.bool(a, "primary")).thenComparingLong(a -> J.num(a, "id")));
        return rows;
    }

    /** Leaves exactly one primary among the user's addresses (the oldest when none is). */
    static void ensurePrimary(Store s, long userId) {
        List<JsonObject> rows = s.where("addresses", a -> J.num(a, "user_id") == userId);
        JsonObject primary = null;
        for (JsonObject a : rows) {
            if (J.bool(a, "primary") && primary == null) primary = a;
            else a.addProperty("primary", false);
        }
        if (primary == null && !rows.isEmpty()) {
            rows.sort(Comparator.comparingLong(a -> J.num(a, "id")));
            rows.get(0).addProperty("primary", true);
        }
    }

    private static Reply list(Store s, long userId) {
        JsonArray items = new JsonArray();
        for (JsonObject a : addressesOf(s, userId)) items.add(addressJson(s, a));
        return Reply.data(J.o("items", items, "total", items.size()));
    }

    private JsonObject own(Req q) {
        long uid = J.num(q.user(), "id");
        JsonObject a = q.store.find("addresses", q.id("id", "Id alamat tidak valid."));
        if (a == null || J.num(a, "user_id") != uid) throw ApiError.notFound("Alamat tidak ditemukan.");
        return a;
    }

    /** Reads and checks the form fields of store/update into the row. */
    private void fill(Req q, JsonObject a) {
        Store s = q.store;
        String name = q.need("name", "Nama alamat wajib diisi.");
        long districtId = q.id("district", "Kecamatan wajib dipilih.");
        JsonObject d = s.find("districts", districtId);
        if (d == null) throw ApiError.bad("Kecamatan tidak ditemukan.");
        JsonObject c = s.find("cities", J.num(d, "city_id"));
        if (!q.str("city").isEmpty() && (c == null || !q.str("city").equals(String.valueOf(J.num(c, "id"))))) {
            throw ApiError.bad("Kecamatan tidak berada di kota yang dipilih.");
        }
        if (!q.str("state").isEmpty() && (c == null || !q.str("state").equals(String.valueOf(J.num(c, "state_id"))))) {
            throw ApiError.bad("Kota tidak berada di provinsi yang dipilih.");
        }
        String address = q.need("address", "Alamat lengkap wajib diisi.");
        String lat = q.str("latitude"), lng = q.str("longitude");
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
            if (Math.abs(la) > 90 || Math.abs(lo) > 180) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw ApiError.bad("Lokasi pada peta wajib dipilih.");
        }
        a.addProperty("name", name);
        a.addProperty("address", address);
        a.addProperty("gmap_address", q.str("gmap_address"));
        a.addProperty("latitude", lat);
        a.addProperty("longitude", lng);
        a.addProperty("rt", q.str("rt"));
        a.addProperty("rw", q.str("rw"));
        a.addProperty("district_id", districtId);
        a.addProperty("updated_at", s.now());
    }

    private static void makePrimary(Store s, JsonObject a) {
        for (JsonObject o : s.where("addresses", x -> J.num(x, "user_id") == J.num(a, "user_id"))) o.addProperty("primary", o == a);
    }

    /** Form: default, name, address, gmap_address, latitude, longitude, rt, rw, state, city, district. */
    private Reply store(Req q) {
        Store s = q.store;
        long uid = J.num(q.user(), "id");
        JsonObject a = J.o("user_id", uid, "primary", false);
        fill(q, a);
        s.insert("addresses", a);
        if (q.bool("default")) makePrimary(s, a);
        ensurePrimary(s, uid);
        return list(s, uid);
    }

    /** Same form with _method=PUT and id. */
    private Reply update(Req q) {
        Store s = q.store;
        JsonObject a = own(q);
        long uid = J.num(a, "user_id");
        fill(q, a);
        if (q.bool("default")) {
            makePrimary(s, a);
        } else if (J.bool(a, "primary") && q.param("default") != null) {
            // The primary mark moves to the oldest other address (kept when there is none).
            a.addProperty("primary", false);
            JsonObject other = s.first("addresses", o -> J.num(o, "user_id") == uid && o != a);
            (other == null ? a : other).addProperty("primary", true);
        }
        ensurePrimary(s, uid);
        return list(s, uid);
    }

    /** ?id= → removes the address; the oldest remaining one becomes primary if needed. */
    private Reply delete(Req q) {
        Store s = q.store;
        JsonObject a = own(q);
        long uid = J.num(a, "user_id");
        s.remove("addresses", a);
        ensurePrimary(s, uid);
        return list(s, uid);
    }
}
