/*
 * Flag contract implementation whose onInit does nothing and whose isEnabled always returns true.
 */
package app.service2;

import app.base.RequestHelper;
import app.contract.v7.FlagContract;
import m.query.main.MQManager;

public class DefaultFlagService extends RequestHelper implements FlagContract {

  public DefaultFlagService(MQManager manager) {
    super(manager);
  }

  @Override
  public void onInit() {

  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
