/*
 * Maps a category record from JSON, storing id as categoryId; instances start with no manager
 * attached.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Category extends BaseModel {

  @Persistent @Column("id") int categoryId;
  @Persistent @Column("name") String name;

  public int getCategoryId() {
    return categoryId;
  }

  public String getName() {
    return name;
  }

  protected Category() {
    super(null);
  }
}
