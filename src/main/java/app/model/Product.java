/*
 * Describes one purchasable product from the server: a display name, description and image, an
 * action string, a coin amount, and two integer costs, the current one and an older one that
 * getOldCost returns.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Product extends BaseModel {

  @Persistent @Column("action") String action;
  @Persistent @Column("coin") int coin;
  @Persistent @Column("cost") int cost;
  @Persistent @Column("description") String description;
  @Persistent @Column("image") String image;
  @Persistent @Column("name") String productName;
  @Persistent @Column("old_cost") int oldCost;

  public String getAction() {
    return action;
  }

  public int getCoin() {
    return coin;
  }

  public int getCost() {
    return cost;
  }

  public String getDescription() {
    return description;
  }

  public String getImage() {
    return image;
  }

  public String getProductName() {
    return productName;
  }

  public int getOldCost() {
    return oldCost;
  }

  protected Product() {
    super(null);
  }
}
