/*
 * Maps a content item decoded from JSON, with nested author, extend (prices and download data) and
 * more (thumbnail) objects and a list of recommended posts. The integer type drives behaviour:
 * typeLabel picks a display label, getPageUrl picks a web address pattern, and the is-checks each
 * test a single code. toFavorite copies display fields into a local Favorite record, and
 * isCollected decides whether the server's flag or that local table answers.
 */
package app.model;

import java.util.List;

import app.request.alt.AltServiceFactory;
import app.api.ApiEndpoints;
import m.query.main.MQUtility;
import m.query.utils.StringUtils;
import base.BaseModel;

import annotation.Column;
import annotation.Persistent;
import db.Favorite;

public class Post extends BaseModel {

  @Persistent @Column("id") String postId;
  @Persistent @Column("post_title") String title;
  @Persistent @Column("post_excerpt") String excerpt;
  @Persistent @Column("post_type") int type; // 0 post 1 video 2 course
  @Persistent @Column("image") String image;
  @Persistent @Column("update_time") String updateTime;
  @Persistent @Column("published_time") String publishedTime;
  @Persistent @Column("post_hits") int hits;
  @Persistent @Column("post_content") String content;
  @Persistent @Column("collected") boolean collected;
  @Persistent @Column("is_vip") int vip;
  @Persistent @Column("category_id") int categoryId;
  @Persistent @Column("more") PostMore more;
  @Persistent @Column("extend") PostExtend extend;
  @Persistent @Column("author") PostAuthor author;

  /**
   * Each if overwrites the default label, so codes 0 to 4 get their own label and any other code,
   * such as 7, keeps the generic default.
   */
  public static String typeLabel(int type) {
    String typeString = "攻略";
    if (type == 0) typeString = "图文攻略";
    if (type == 2) typeString = "视频课程";
    if (type == 3) typeString = "资源下载";
    if (type == 1) typeString = "视频";
    if (type == 4) typeString = "商品";
    return typeString;
  }

  public void setCollected(boolean collected) {
    this.collected = collected;
  }

  /**
   * Uses the getters rather than the fields, so the thumbnail fallback in getImage also applies to
   * the stored picture.
   */
  public Favorite toFavorite() {
    Favorite item = new Favorite();
    item.setId(getPostId());
    item.setDescript(getExcerpt());
    item.setHits(getHits());
    item.setPic(getImage());
    item.setTitle(getTitle());
    item.setType(getType());
    return item;
  }

  // getters

  public PostAuthor getAuthor() {
    return author;
  }

  public int getCategoryId() {
    return categoryId;
  }

  public String getContent() {
    return content;
  }

  /**
   * Type 3 formats RESOURCE_FORMAT and type 2 COURSE_FORMAT with the post id; every other type,
   * including 0 and 1, falls through to POST_FORMAT.
   */
  public String getPageUrl() {
    if (getType() == 3) {
      return MQUtility.instance().str().format(ApiEndpoints.RESOURCE_FORMAT, getPostId());
    }
    if (getType() == 2) {
      return MQUtility.instance().str().format(ApiEndpoints.COURSE_FORMAT, getPostId());
    }
    return MQUtility.instance().str().format(ApiEndpoints.POST_FORMAT, getPostId());
  }

  public String getExcerpt() {
    return excerpt;
  }

  public PostExtend getExtend() {
    return extend;
  }

  public int getHits() {
    return hits;
  }

  public String getPostId() {
    return postId;
  }

  /**
   * Falls back to the thumbnail in more only when image is blank and more exists; otherwise image
   * is returned as is, even if blank.
   */
  public String getImage() {
    if (StringUtils.instance().isBlank(image) && getMore() != null) {
      return getMore().getThumbnail();
    }
    return image;
  }

  public String getRoundImage() {
    return getImage() + "#round";
  }

  public PostMore getMore() {
    return more;
  }

  public String getPublishedTime() {
    return publishedTime;
  }

  public List<Post> getRecommends() {
    return recommends;
  }

  public String getTitle() {
    return title;
  }

  public String getShortTitle() {
    return MQUtility.instance().str().cut(title, 30);
  }

  public int getType() {
    return type;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  /**
   * Reads the config from AltServiceFactory and, if that yields none, from
   * app.base.ServiceFactory. With a config that is not in review mode, the server's collected flag
   * wins; in review mode or with no config at all, the post counts as collected only if a local
   * Favorite with its id exists.
   */
  public boolean isCollected() {
    AppConfig config = AltServiceFactory.create(manager).appSettings().getConfig();
    if (config == null) config = app.base.ServiceFactory.create(manager).appSettings().getConfig();
    if (config != null && !config.isReview()) {
      return collected;
    }
    return Favorite.find(getPostId()) != null;
  }

  public boolean isResource() {
    return getType() == 3;
  }

  /**
   * Tests code 2, the same code that getPageUrl routes to the course pattern.
   */
  public boolean isVideo() {
    return getType() == 2;
  }

  public boolean isProduct() {
    return getType() == 4;
  }

  public boolean isVip() {
    return vip == 1;
  }

  public static class PostAuthor extends BaseModel {

    @Persistent @Column("user_nickname") String nickname;
    @Persistent @Column("avatar") String avatar;

    public String getNickname() {
      return nickname;
    }

    public String getAvatar() {
      return avatar;
    }

    protected PostAuthor() {
      super(null);
    }
  }

  /**
   * Holds the pricing and download data nested under extend: coin prices for normal and VIP users,
   * a charge flag, a download counter, a money price and a purchase link.
   */
  public static class PostExtend extends BaseModel {

    @Persistent @Column("download_url") String downloadUrl;
    @Persistent @Column("coin") int coin;
    @Persistent @Column("vip_coin") int vipCoin;
    @Persistent @Column("is_charge") int charge;
    @Persistent @Column("download_count") int downloadCount;
    @Persistent @Column("price") double price;
    @Persistent @Column("buy_url") String buyUrl;

    public String getDownloadUrl() {
      return downloadUrl;
    }

    public int getCoin() {
      return coin;
    }

    public int getVipCoin() {
      return vipCoin;
    }

    public int getCharge() {
      return charge;
    }

    public int getDownloadCount() {
      return downloadCount;
    }

    public double getPrice() {
      return price;
    }

    public String getBuyUrl() {
      return buyUrl;
    }

    protected PostExtend() {
      super(null);
    }
  }

  public static class PostMore extends BaseModel {

    @Persistent @Column("thumbnail") String thumbnail;

    public String getThumbnail() {
      return thumbnail;
    }

    protected PostMore() {
      super(null);
    }
  }

  /**
   * Mapped like the other columns even though it is declared after the nested classes;
   * getRecommends returns it as decoded, possibly null.
   */
  @Persistent @Column("recommends") List<Post> recommends;

  protected Post() {
    super(null);
  }
}
