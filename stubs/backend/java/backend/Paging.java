package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Id-based paging of a list held newest first, as the index calls ask for it: fromId = the newest
 * id the app has (give what is newer), toId = the oldest id it has (give what is older), row = how
 * many.
 */
final class Paging {

    final List<JSONObject> items = new ArrayList<JSONObject>();
    boolean existMore;

    private Paging() {
    }

    static Paging page(List<JSONObject> newestFirst, String idKey, String fromId, String toId, int row) {
        Paging p = new Paging();
        if (row <= 0) {
            row = 15;
        }
        int start = 0;
        int end = newestFirst.size();
        int to = indexOf(newestFirst, idKey, toId);
        int from = indexOf(newestFirst, idKey, fromId);
        if (to >= 0) {
            start = to + 1;
        }
        if (from >= 0) {
            end = from;
        }
        for (int i = start; i < end; i++) {
            if (p.items.size() == row) {
                p.existMore = true;
                break;
            }
            p.items.add(newestFirst.get(i));
        }
        return p;
    }

    private static int indexOf(List<JSONObject> list, String idKey, String id) {
        if (id == null || id.isEmpty() || "null".equals(id)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getString(idKey))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Time-based paging of a list held newest first: newer = items after fromTime (the newest
     * first, when fromTime is 0 or absent), else items before fromTime. existMore tells whether
     * older items remain past the page (for "newer" pages: whether more new ones were left out).
     */
    static Paging byTime(List<JSONObject> newestFirst, String timeKey, long fromTime, boolean newer, int size) {
        Paging p = new Paging();
        if (size <= 0) {
            size = 15;
        }
        List<JSONObject> pick = new ArrayList<JSONObject>();
        for (JSONObject o : newestFirst) {
            long t = o.getLongValue(timeKey);
            if (fromTime <= 0 || (newer ? t > fromTime : t < fromTime)) {
                pick.add(o);
            }
        }
        for (JSONObject o : pick) {
            if (p.items.size() == size) {
                p.existMore = true;
                break;
            }
            p.items.add(o);
        }
        return p;
    }
}
