/*
 * Keeps one entry per id in the application's property store plus a comma-joined id list, most
 * recent first. save and remove update the entry and the list together, and all rebuilds the
 * entries in list order.
 */
package db;

import java.util.ArrayList;
import java.util.List;

import base.BaseModel;
import m.query.application.MQApplication;
import m.query.main.MQManager;

/**
 * A list of models kept on the device: each entry under its own key, the ids most recent first.
 */
class LocalStore<T extends BaseModel> {

    private final String key;
    private final Class<T> type;

    LocalStore(String key, Class<T> type) {
        this.key = key;
        this.type = type;
    }

    private static MQManager prefs() {
        // The application's shared manager; find and all give empty results while it is null.
        return MQApplication.$;
    }

    /**
     * The list is one comma-joined string; empty pieces are dropped, so a missing or blank value
     * gives an empty list, and "b,a" gives [b, a].
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        String text = prefs().prop(key + "IDS", String.class);
        if (text != null) {
            for (String id : text.split(",")) {
                if (id.length() > 0) ids.add(id);
            }
        }
        return ids;
    }

    /**
     * An empty list is written as an empty string, not removed.
     */
    private void saveIds(List<String> ids) {
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            if (text.length() > 0) text.append(',');
            text.append(id);
        }
        prefs().prop(key + "IDS", text.toString());
    }

    T find(String id) {
        // A null id or no manager gives null.
        if (id == null || prefs() == null) return null;
        return prefs().prop(key + id, type);
    }

    void save(String id, T entry) {
        List<String> ids = ids();
        // Removing first keeps a single copy: with [a, b], saving b gives [b, a].
        ids.remove(id);
        ids.add(0, id);
        // The entry is written before the list that points to it.
        prefs().prop(key + id, entry);
        saveIds(ids);
    }

    void remove(String id) {
        List<String> ids = ids();
        // An unknown id leaves the list unchanged but it is still rewritten.
        ids.remove(id);
        prefs().propRemove(key + id);
        saveIds(ids);
    }

    List<T> all() {
        List<T> list = new ArrayList<>();
        if (prefs() == null) return list;
        for (String id : ids()) {
            T entry = find(id);
            // Ids whose entry is gone stay in the list but are left out of the result.
            if (entry != null) list.add(entry);
        }
        return list;
    }
}
