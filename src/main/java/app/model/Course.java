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

  // 1 when the course is charged, 0 when it is free
  public int countItems() {
    return getExtend() == null ? 0 : getExtend().getCharge();
  }

  // unlock price in 资源币
  public int getPrice() {
    return getExtend() == null ? 0 : getExtend().getCoin();
  }

  public String getDownloadUrl() {
    return getExtend() == null ? null : getExtend().getDownloadUrl();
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
   * If no local record exists, a zeroed one of the current user starting now is saved, so this never
   * returns null.
   */
  public LocalRecord getWatchProgress() {
    User user = AltServiceFactory.create(manager).accountService().getProfile();
    LocalRecord record = LocalRecord.find(getPostId());
    if (record == null) {
      record = new LocalRecord();
      record.setId(getPostId());
      record.setCurrTime(0L);
      record.setPlayTime(MQUtility.instance().date().time());
      record.setItem(0);
      record.setSession(0);
      record.setUserId(user == null ? "0" : user.getUid());
      record.setItemTitle("");
      LocalRecord.save(record);
    }
    return record;
  }

  public List<Section> getSessions() {
    return sessions;
  }

  public boolean isLocked() {
    return needBuy;
  }
}
