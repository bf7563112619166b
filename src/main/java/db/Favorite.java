package db;

import java.util.ArrayList;
import java.util.List;

import annotation.Column;
import annotation.Persistent;
import base.BaseModel2;
import m.query.application.MQApplication;
import m.query.main.MQManager;

/**
 * Favourite kept on the device (used while the server favourites are off, in review mode).
 * Each entry is stored under its own key; the ids are kept newest first.
 */
public class Favorite extends BaseModel2 {

    static final String IDS_KEY = "DB_FAVORITE_IDS";
    static final String KEY = "DB_FAVORITE_";

    @Persistent @Column("id") String id;
    @Persistent @Column("descript") String descript;
    @Persistent @Column("hits") int hits;
    @Persistent @Column("pic") String pic;
    @Persistent @Column("title") String title;
    @Persistent @Column("type") int type;

    public Favorite() {
        super(null);
    }

    static MQManager store() {
        return MQApplication.$;
    }

    static List<String> ids() {
        List<String> ids = new ArrayList<>();
        String text = store().prop(IDS_KEY, String.class);
        if (text != null) {
            for (String id : text.split(",")) {
                if (id.length() > 0) ids.add(id);
            }
        }
        return ids;
    }

    static void saveIds(List<String> ids) {
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            if (text.length() > 0) text.append(',');
            text.append(id);
        }
        store().prop(IDS_KEY, text.toString());
    }

    public static Favorite find(String id) {
        if (id == null || store() == null) return null;
        return store().prop(KEY + id, Favorite.class);
    }

    public static void save(Favorite favorite) {
        List<String> ids = ids();
        ids.remove(favorite.getId());
        ids.add(0, favorite.getId());
        store().prop(KEY + favorite.getId(), favorite);
        saveIds(ids);
    }

    public static void remove(String id) {
        List<String> ids = ids();
        ids.remove(id);
        store().propRemove(KEY + id);
        saveIds(ids);
    }

    public static List<Favorite> get() {
        List<Favorite> list = new ArrayList<>();
        if (store() == null) return list;
        for (String id : ids()) {
            Favorite favorite = find(id);
            if (favorite != null) list.add(favorite);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    // a video course (post type 2)
    public boolean isLesson() {
        return type == 2;
    }

    // a downloadable resource (post type 3)
    public boolean isFile() {
        return type == 3;
    }
}
