/*
 * Carries one user comment decoded from JSON: the author's avatar and nickname, tag text and body.
 * It has no setters and starts with no manager attached.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Comment extends BaseModel {

  @Persistent @Column("avatar") String avatar;
  @Persistent @Column("nickname") String nickname;
  @Persistent @Column("tags") String tags;
  @Persistent @Column("text") String text;

  public String getAvatar() {
    return avatar;
  }

  public String getNickname() {
    return nickname;
  }

  public String getTags() {
    return tags;
  }

  public String getText() {
    return text;
  }

  protected Comment() {
    super(null);
  }
}
