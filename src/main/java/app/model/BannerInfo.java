/*
 * Maps a banner record to two persisted columns and exposes them for reading only.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

/**
 * Banner with an image and a link url, both taken as given from the JSON.
 */
public class BannerInfo extends BaseModel {

  @Persistent @Column("image") String image;
  @Persistent @Column("url") String url;

  public String getImage() {
    return image;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Protected and without arguments, it passes null to the BaseModel constructor. There are no
   * setters, so outside app.model the fields can only be read.
   */
  protected BannerInfo() {
    super(null);
  }
}
