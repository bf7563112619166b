/*
 * Describes one reward entry decoded from JSON, with a name, image, action string and coin amount;
 * it has no setters and starts with no manager attached.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Reward extends BaseModel {

  @Persistent @Column("action") String action;
  @Persistent @Column("coin") int coin;
  @Persistent @Column("image") String image;
  @Persistent @Column("name") String rewardName;

  public String getAction() {
    return action;
  }

  public int getCoin() {
    return coin;
  }

  public String getImage() {
    return image;
  }

  public String getRewardName() {
    return rewardName;
  }

  protected Reward() {
    super(null);
  }
}
