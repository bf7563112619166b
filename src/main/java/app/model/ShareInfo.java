/*
 * Plain holder for a share URL, image and title, not a persisted model. The on-change hooks are
 * empty and the setters never call them.
 */
package app.model;

public class ShareInfo {

  String url;
  String image;
  String title;

  // getters

  public String getUrl() {
    return url;
  }

  public String getImage() {
    return image;
  }

  public String getTitle() {
    return title;
  }

  // on-change

  public void onTitleChanged(String title) {}

  public void onUrlChanged(String url) {}

  public void onImageChanged(String image) {}

  public void setUrl(String url) {
    this.url = url;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
