// Stand-in for the app's backend (test tooling, not app code): page slices of a list.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

/**
 * The paging shape the app reads: data.items (array), data.to (number of the last item on this
 * page, counted from 1) and data.total; the app asks for more while to != total. Pages past the
 * end have an empty items array and to = null, as a Laravel paginator answers.
 */
public final class Paging {
    private Paging() { }

    /** Page `page` (from 1) of `show` rows, each turned into JSON by `view`. */
    public static <T> JsonObject page(List<T> rows, int page, int show, Function<T, JsonElement> view) {
        int p = Math.max(1, page);
        int per = show <= 0 ? 10 : Math.min(show, 100);
        int from = (p - 1) * per;
        int to = Math.min(rows.size(), from + per);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(view.apply(rows.get(i)));
        boolean empty = items.size() == 0;
        return J.o("items", items,
                "current_page", p,
                "per_page", per,
                "from", empty ? null : from + 1,
                "to", empty ? null : to,
                "total", rows.size(),
                "last_page", Math.max(1, (rows.size() + per - 1) / per));
    }
}
