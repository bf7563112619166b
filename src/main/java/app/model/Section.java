/*
 * Groups a named list of lessons; getItems returns the decoded list as is, so callers must check
 * it for null.
 */
package app.model;

import java.util.List;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Section extends BaseModel {

  @Persistent @Column("items") List<Lesson> items;
  @Persistent @Column("name") String name;

  public List<Lesson> getItems() {
    return items;
  }

  public String getName() {
    return name;
  }

  protected Section() {
    super(null);
  }
}
