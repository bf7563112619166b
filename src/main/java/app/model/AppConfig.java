/*
 * Holds remote switches and contact details. The server sends flags as strings, and each is-method
 * returns true only for the exact value "1", treating null or any other text, such as "true", as
 * false.
 */
package app.model;

import m.query.main.MQManager;
import m.query.main.MQUtility;

import annotation.Column;
import annotation.Persistent;
import base.BaseModel;

public class AppConfig extends BaseModel {

  @Persistent @Column("is_review") String review;
  @Persistent @Column("is_show_ad") String showAd;
  @Persistent @Column("service_qq") String serviceQq;
  @Persistent @Column("service_wechat") String serviceWechat;
  @Persistent @Column("is_support_app_store_review") String appStoreReview;
  @Persistent @Column("vip_order_video_url") String vipOrderVideoUrl;
  @Persistent @Column("is_yhvip") String yhVip;

  public AppConfig(MQManager query) {
    super(query);
  }

  public String getServiceQq() {
    // A blank or missing value falls back to a fixed built-in value, so this never returns blank
    // text.
    return MQUtility.instance().str().isBlank(serviceQq) ? "123456789" : serviceQq;
  }

  public String getServiceWechat() {
    return serviceWechat;
  }

  public String getVipOrderVideoUrl() {
    return vipOrderVideoUrl;
  }

  public boolean isReview() {
    return review == null ? false : review.equals("1");
  }

  public boolean isShowAd() {
    return showAd == null ? false : showAd.equals("1");
  }

  public boolean isAppStoreReview() {
    return appStoreReview == null ? false : appStoreReview.equals("1");
  }

  public boolean isYhVip() {
    return yhVip == null ? false : yhVip.equals("1");
  }
}
