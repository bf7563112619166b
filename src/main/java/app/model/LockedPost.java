package app.model;

/**
 * Post subtype that inherits every column and accessor of Post.
 */
public class LockedPost extends Post {

  public int countItems() {
    getExtend();
    throw null;
  }

  public String getSummary() {
    getExtend();
    return null;
  }

  public int getLessonTotal() {
    getExtend();
    throw null;
  }

  public int getTotal() {
    getExtend();
    throw null;
  }

  public boolean isLocked() {
    manager.util().str();
    getExtend();
    throw null;
  }
}
