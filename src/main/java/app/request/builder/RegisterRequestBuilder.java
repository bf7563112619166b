/*
 * Collects the registration fields through setters and builds them into a form map. build()
 * returns a new map on every call, so later setter calls leave an already built map as it was.
 */
package app.request.builder;

import java.util.HashMap;

import m.query.main.MQManager;

/**
 * Form of the register request.
 */
public class RegisterRequestBuilder {

    MQManager manager;
    String account;
    String password;
    String regPhone;
    String nickname;

    public RegisterRequestBuilder(MQManager manager) {
        this.manager = manager;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Only account and nickname can be read back; from outside the package, password and regPhone
     * can be written but not read.
     */
    public String getAccount() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegPhone(String regPhone) {
        this.regPhone = regPhone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Nulls become "", so the four keys account, password, regphone and nickname are always
     * present; unlike the login form there is no type.
     */
    public HashMap<String, String> build() {
        HashMap<String, String> form = new HashMap<>();
        form.put("account", account == null ? "" : account);
        form.put("password", password == null ? "" : password);
        form.put("regphone", regPhone == null ? "" : regPhone);
        form.put("nickname", nickname == null ? "" : nickname);
        return form;
    }
}
