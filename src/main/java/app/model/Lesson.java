/*
 * Describes one playable lesson inside a course section, plus a selection flag that the UI can
 * toggle and that lives only in memory.
 */
package app.model;

import m.query.main.MQUtility;
import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Lesson extends BaseModel {

  @Persistent @Column("id") String lessonId;
  @Persistent @Column("name") String name;
  @Persistent @Column("video_url") String videoUrl;

  boolean selected; // not persistent

  public String getLessonId() {
    return lessonId;
  }

  public String getName() {
    return name;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  /**
   * True when the video URL is null or blank, so a lesson without a playable link can be flagged.
   */
  public boolean isVideoMissing() {
    return MQUtility.instance().str().isBlank(getVideoUrl());
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  protected Lesson() {
    super(null);
  }
}
