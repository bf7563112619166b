/*
 * A course's watch record stored on the device through LocalStore under its id. Setters change
 * only the object, while each save* method also writes it at once, so a record is stored by save
 * or any save* call.
 */
package db;

import java.util.List;

import annotation.Column;
import annotation.Persistent;
import base.BaseModel;

/**
 * Watch history of a course kept on the device: where the user stopped (section, lesson, time).
 * Each record is stored under its own key; the ids are kept most recent first.
 */
public class LocalRecord extends BaseModel {

    /**
     * Each record is kept under this prefix plus its id, and the id list under the prefix plus
     * "IDS".
     */
    static final LocalStore<LocalRecord> STORE = new LocalStore<>("DB_LOCAL_RECORD_", LocalRecord.class);

    /**
     * Also the storage key; it must be set before the record is saved.
     */
    @Persistent @Column("id") String id;
    @Persistent @Column("curr_time") long currTime;
    @Persistent @Column("play_time") long playTime;
    @Persistent @Column("item") int item;
    @Persistent @Column("session") int session;
    @Persistent @Column("user_id") String userId;
    @Persistent @Column("item_title") String itemTitle;
    @Persistent @Column("image") String image;
    @Persistent @Column("title") String title;

    public LocalRecord() {
        super(null);
    }

    public static LocalRecord find(String id) {
        return STORE.find(id);
    }

    public static void save(LocalRecord record) {
        // Every save moves the record's id to the front, so get returns the most recently saved
        // record first.
        STORE.save(record.getId(), record);
    }

    public static List<LocalRecord> get() {
        return STORE.all();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCurrTime() {
        return currTime;
    }

    public void setCurrTime(long currTime) {
        this.currTime = currTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    // each save* sets the value and stores the record at once

    public void saveSession(int session) {
        this.session = session;
        // Each call writes the whole record and rewrites the id list; to change several fields,
        // use the setters and save once.
        save(this);
    }

    public void saveItem(int item) {
        this.item = item;
        save(this);
    }

    public void saveImage(String image) {
        this.image = image;
        save(this);
    }

    public void saveTitle(String title) {
        this.title = title;
        save(this);
    }

    public void saveItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
        save(this);
    }

    public void saveCurrTime(long currTime) {
        this.currTime = currTime;
        save(this);
    }

    public void savePlayTime(long playTime) {
        this.playTime = playTime;
        save(this);
    }
}
