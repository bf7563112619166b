package app.model;

import java.util.List;

import app.request.alt.AltServiceFactory;
import m.query.main.MQUtility;

import annotation.Column;
import annotation.Persistent;
import db.LocalRecord;

public class Course extends Post {
  @Persistent @Column("is_need_buy") boolean needBuy;
  /**
   * Sections of the course. The list or a section's items may be null.
   */
  @Persistent @Column("sessions") List<Section> sessions;

  public int countItems() {
    getExtend();
    throw null;
  }

  /**
   * Null or empty sessions give 0, and sections with null items add nothing. Example: sections of
   * 3 and 2 lessons give 5.
   */
  public int countLessons() {
    if (sessions == null || sessions.size() == 0) return 0;
    int c = 0;
    for (Section s : sessions) {
      List<Lesson> lessons = s.getItems();
      if (lessons != null) {
        c += lessons.size();
      }
    }
    return c;
  }

  /**
   * Refreshes first. If no local record exists, a zeroed one starting now is saved, so this never
   * returns null.
   */
  public LocalRecord getWatchProgress() {
    AltServiceFactory.create(manager).listService().refresh();
    LocalRecord record = LocalRecord.find(getPostId());
    if (record == null) {
      record = new LocalRecord();
      record.setId(getPostId());
      record.setCurrTime(0L);
      record.setPlayTime(MQUtility.instance().date().time());
      record.setItem(0);
      record.setSession(0);
      record.setUserId("0");
      record.setItemTitle("");
      LocalRecord.save(record);
    }
    return record;
  }

  public List<Section> getSessions() {
    return sessions;
  }

  public boolean isNeedBuy() {
    return needBuy;
  }
}
