/*
 * Holds the signed-in user's profile decoded from JSON: identity, avatar, coin and score balances,
 * and VIP state given as a flag, a numeric vip_time and a text date.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class User extends BaseModel {

  @Persistent @Column("avatar") String avatar;
  @Persistent @Column("coin") int coin;
  @Persistent @Column("score") int score;
  @Persistent @Column("uid") String uid;
  @Persistent @Column("user_nickname") String nickname;
  /**
   * Compared against the fixed threshold in isHighestLevel.
   */
  @Persistent @Column("vip_time") long vipTime;

  @Persistent @Column("vip_datetime") String vipDatetime;
  @Persistent @Column("vip") boolean vip;

  /**
   * Prefixes the uid with A_, so uid 42 shows as A_42.
   */
  public String getDisplayId() {
    return "A_" + getUid();
  }

  // getters

  public String getAvatar() {
    return avatar;
  }

  public int getCoin() {
    return coin;
  }

  public int getScore() {
    return score;
  }

  public String getUid() {
    return uid;
  }

  public String getNickname() {
    return nickname;
  }

  public long getVipTime() {
    return vipTime;
  }

  public String getVipDatetime() {
    return vipDatetime;
  }

  /**
   * Both conditions must hold: a non-VIP user with a large vipTime, or a VIP user at or below the
   * threshold, gets false.
   */
  public boolean isHighestLevel() {
    return isVip() && getVipTime() > 4000000000L;
  }

  public boolean isVip() {
    return vip;
  }

  protected User() {
    super(null);
  }
}
