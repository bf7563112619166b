/*
 * Carries a third-party sign-in result to AuthRepository.LoginCallback.
 */
package app.model;

/**
 * Plain holder of a third-party sign-in result (user id, token, union id, avatar, nickname,
 * platform); not a persisted model.
 */
public class ThirdAuthResult {

  /**
   * Fields are package-private. token, unionId and platform have setters but no getters, so
   * outside app.model they can be written but not read back.
   */
  String userId;
  String token;
  String unionId;
  String avatar;
  String nickname;
  String platform;

  public String getUserId() {
    return userId;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getNickname() {
    return nickname;
  }

  /**
   * Setters only assign; none checks for null or empty values.
   */
  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUnionId(String unionId) {
    this.unionId = unionId;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }
}
