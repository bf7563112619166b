/*
 * Pairs the user profile with its access token; each getter and setter attaches this object's
 * manager to the nested model so the two share it.
 */
package app.model;

import m.query.main.MQUtility;
import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class UserAuth extends BaseModel {

  String sessionKey;
  @Persistent @Column("userinfo") User userInfo;
  @Persistent @Column("authinfo") AccessToken authInfo;

  /**
   * Lazily replaces null with an empty string, so this never returns null.
   */
  public String getSessionKey() {
    if (sessionKey == null) sessionKey = "";
    return sessionKey;
  }

  public User getUser() {
    if (userInfo != null) userInfo.setManager(manager);
    return userInfo;
  }

  public AccessToken getAuthInfo() {
    if (authInfo != null) authInfo.setManager(manager);
    return authInfo;
  }

  /**
   * Expired when no token is stored, or once issue time plus lifetime plus 300 reaches the clock:
   * with expires 1000 and expiresIn 7200, 8499 is valid and 8500 is expired.
   */
  public boolean isExpired() {
    return authInfo == null
        || authInfo.getExpires() + authInfo.getExpiresIn() + 300 <= MQUtility.instance().date().time();
  }

  public void setUser(User userInfo) {
    if (userInfo != null) userInfo.setManager(manager);
    this.userInfo = userInfo;
  }

  public void setAuthInfo(AccessToken authInfo) {
    if (authInfo != null) authInfo.setManager(manager);
    this.authInfo = authInfo;
  }

  protected UserAuth() {
    super(null);
  }
}
