package app.model;

/**
 * Post subtype that inherits every column and accessor of Post.
 */
public class LockedPost extends Post {

  // 1 when the resource is charged, 0 when it is free
  public int countItems() {
    return getExtend() == null ? 0 : getExtend().getCharge();
  }

  // the download link; blank while the resource is charged and not bought
  public String getSummary() {
    return getExtend() == null ? null : getExtend().getDownloadUrl();
  }

  // price in 资源币
  public int getLessonTotal() {
    return getExtend() == null ? 0 : getExtend().getCoin();
  }

  // price in 资源币 for a VIP
  public int getTotal() {
    return getExtend() == null ? 0 : getExtend().getVipCoin();
  }

  public int getDownloadCount() {
    return getExtend() == null ? 0 : getExtend().getDownloadCount();
  }

  // not bought yet: the server holds back the download link
  public boolean isLocked() {
    return manager.util().str().isBlank(getSummary());
  }
}
