/*
 * Wraps a post that the server nests under the key post.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class PostItem extends BaseModel {

  @Persistent @Column("post") Post post;

  /**
   * Unwraps each item in order into a new list; a null input returns null rather than an empty
   * list.
   */
  public static List<Post> toPostList(List<PostItem> postItems) {
    if (postItems != null) {
      List<Post> postList = new ArrayList<Post>();
      for (PostItem item : postItems) postList.add(item.getPost());
      return postList;
    }
    return null;
  }

  public Post getPost() {
    return post;
  }

  protected PostItem() {
    super(null);
  }
}
