/*
 * Describes one reward task decoded from JSON: display name, description and image, an action
 * string, a completion count, a coin amount, a reward count and a finished flag, mapped from the
 * column finish. Only finished has a setter, so it is the one value callers can change after
 * decoding.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Mission extends BaseModel {

  @Persistent @Column("name") String name;
  @Persistent @Column("action") String action;
  @Persistent @Column("image") String image;
  @Persistent @Column("description") String description;
  @Persistent @Column("finish") boolean finished;
  @Persistent @Column("complete") int complete;
  @Persistent @Column("coin") int coin;
  @Persistent @Column("reward_number") int rewardNumber;

  public String getAction() {
    return action;
  }

  public int getCoin() {
    return coin;
  }

  public int getComplete() {
    return complete;
  }

  public String getDescription() {
    return description;
  }

  public String getImage() {
    return image;
  }

  public String getName() {
    return name;
  }

  public int getRewardNumber() {
    return rewardNumber;
  }

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  protected Mission() {
    super(null);
  }
}
