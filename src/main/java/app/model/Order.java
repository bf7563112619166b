/*
 * Holds a created order's identifier, price and title as returned by the server; price is a
 * double, so amounts may carry fractions.
 */
package app.model;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class Order extends BaseModel {

  @Persistent @Column("orderid") String orderId;
  @Persistent @Column("price") double price;
  @Persistent @Column("title") String title;

  public String getOrderId() {
    return orderId;
  }

  public double getPrice() {
    return price;
  }

  public String getTitle() {
    return title;
  }

  protected Order() {
    super(null);
  }
}
