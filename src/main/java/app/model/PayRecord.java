/*
 * Describes one purchase entry: when it was paid, what was bought, and the nested buyer.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class PayRecord extends BaseModel {

  /**
   * Cuts the buyer's nickname to 10 characters with the string utility, and returns a fixed
   * placeholder name when no buyer is attached.
   */
  public String getUserNickname() {
    if (user != null) {
      return getManager().util().str().cut(user.getNickname(), 10);
    }
    return "匿名用户";
  }

  @Persistent @Column("paytime") String payTime;
  @Persistent @Column("title") String title;

  @Persistent @Column("user") User user;

  public String getPayTime() {
    return payTime;
  }

  public String getTitle() {
    return title;
  }

  protected PayRecord() {
    super(null);
  }
}
