/*
 * Holds the access token returned by the server together with its issue time and lifetime, which
 * UserAuth.isExpired combines to decide whether the token still holds.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class AccessToken extends BaseModel {

  @Persistent @Column("access_token") String accessToken;
  @Persistent @Column("expires") int expires;
  @Persistent @Column("expires_in") int expiresIn;

  protected AccessToken() {
    super(null);
  }

  public int getExpires() {
    return expires;
  }

  public int getExpiresIn() {
    return expiresIn;
  }

  public String getAccessToken() {
    return accessToken;
  }
}
