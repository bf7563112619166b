/*
 * A favourite stored on the device through LocalStore. The static methods go through one store
 * keyed by the favourite's id, and saving an existing id replaces it and moves it to the front of
 * the list.
 */
package db;

import java.util.List;

import annotation.Column;
import annotation.Persistent;
import base.BaseModel;

/**
 * Favourite kept on the device (used while the server favourites are off, in review mode).
 * Each entry is stored under its own key; the ids are kept newest first.
 */
public class Favorite extends BaseModel {

    /**
     * Each favourite is kept under this prefix plus its id, and the id list under the prefix plus
     * "IDS".
     */
    static final LocalStore<Favorite> STORE = new LocalStore<>("DB_FAVORITE_", Favorite.class);

    /**
     * Also the storage key, so two favourites with one id overwrite each other.
     */
    @Persistent @Column("id") String id;
    @Persistent @Column("descript") String descript;
    @Persistent @Column("hits") int hits;
    @Persistent @Column("pic") String pic;
    @Persistent @Column("title") String title;
    @Persistent @Column("type") int type;

    public Favorite() {
        // Stored models carry no manager.
        super(null);
    }

    public static Favorite find(String id) {
        return STORE.find(id);
    }

    public static void save(Favorite favorite) {
        // Saving again moves the favourite to the front, so get returns the most recently saved
        // first.
        STORE.save(favorite.getId(), favorite);
    }

    public static void remove(String id) {
        STORE.remove(id);
    }

    public static List<Favorite> get() {
        // Ids whose stored entry cannot be read are skipped.
        return STORE.all();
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
