package db;

import java.util.ArrayList;
import java.util.List;

import annotation.Column;
import annotation.Persistent;
import base.BaseModel2;
import m.query.application.MQApplication;
import m.query.main.MQManager;

/**
 * Watch history of a course kept on the device: where the user stopped (section, lesson, time).
 * Each record is stored under its own key; the ids are kept most recent first.
 */
public class LocalRecord extends BaseModel2 {

    static final String IDS_KEY = "DB_LOCAL_RECORD_IDS";
    static final String KEY = "DB_LOCAL_RECORD_";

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

    public static LocalRecord find(String id) {
        if (id == null || store() == null) return null;
        return store().prop(KEY + id, LocalRecord.class);
    }

    public static void save(LocalRecord record) {
        List<String> ids = ids();
        ids.remove(record.getId());
        ids.add(0, record.getId());
        store().prop(KEY + record.getId(), record);
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            if (text.length() > 0) text.append(',');
            text.append(id);
        }
        store().prop(IDS_KEY, text.toString());
    }

    public static List<LocalRecord> get() {
        List<LocalRecord> list = new ArrayList<>();
        if (store() == null) return list;
        for (String id : ids()) {
            LocalRecord record = find(id);
            if (record != null) list.add(record);
        }
        return list;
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
