/*
 * Wraps the envelope each server reply is decoded into: an integer status code, a data payload
 * kept as raw JSON text, and a message. Callers build it with parse, then decode the payload with
 * parseData or parseList, or hand it to deliver, which picks the success or error path of a
 * callback.
 */
package app.model;

import java.util.List;

import m.query.main.MQManager;
import m.query.main.MQUtility;

import org.json.JSONObject;

import app.request.alt.AltRequestHelper;
import app.callback.v8.ResponseCallback;
import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

public class ApiResponse extends BaseModel {

  /**
   * Fields are set in the order code, data, message; if a key is missing the exception is printed
   * and the partly filled object is still returned, so a reply lacking message keeps its code and
   * data.
   */
  public static ApiResponse parse(MQManager query, String json) {
    JSONObject jo = query.util().json().parse(json);
    ApiResponse response = new ApiResponse(query);
    try {
      response.setCode(jo.getInt("code"));
      response.setData(jo.getString("data"));
      response.setMessage(jo.getString("message"));
      return response;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }

  @Persistent @Column("code") int code;
  @Persistent @Column("data") String data;

  @Persistent @Column("message") String message;

  public ApiResponse(MQManager query) {
    super(query);
  }

  public void deliver(AltRequestHelper helper, Class clazz, ResponseCallback callback) {
    if (isSuccess()) {
      helper.replyObject(callback, parseList(clazz));
    } else {
      helper.replyError(callback, getMessage());
    }
  }

  public int getCode() {
    return code;
  }

  public String getData() {
    return data;
  }

  /**
   * Returns null when the payload is blank; otherwise the decoded model gets this response's
   * manager attached, as parseList does for each element.
   */
  public <T extends BaseModel> T parseData(Class<T> clazz) {
    if (MQUtility.instance().str().isNotBlank(getData())) {
      T model = manager.util().json().parse(clazz, getData());
      model.setManager(manager);
      return model;
    }
    return null;
  }

  public <T extends BaseModel> List<T> parseList(Class<T> clazz) {
    List<T> list = manager.util().json().parseList(clazz, getData());
    for (T model : list) {
      model.setManager(manager);
    }
    return list;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return code == 1;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setData(String data) {
    this.data = data;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
