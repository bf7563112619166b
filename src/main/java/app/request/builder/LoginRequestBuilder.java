/*
 * Collects the fields of a code login through setters and turns them into a form map with build().
 * Setters may be called in any order and any may be skipped. build() can be called more than once
 * and returns a fresh map each time, so later setter calls do not change a map already built.
 */
package app.request.builder;

import java.util.HashMap;

import m.query.main.MQManager;

/**
 * Form of the code login request.
 */
public class LoginRequestBuilder {

    MQManager manager;
    String account;
    String securePass;
    String code;
    String regPhone;
    /**
     * Stays 0 when setType is never called, and build() then sends "0".
     */
    int type;

    public LoginRequestBuilder(MQManager manager) {
        this.manager = manager;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSecurePass(String securePass) {
        this.securePass = securePass;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRegPhone(String regPhone) {
        this.regPhone = regPhone;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null strings become "", so all five keys are always present; type goes through
     * String.valueOf, so 2 becomes "2".
     */
    public HashMap<String, String> build() {
        HashMap<String, String> form = new HashMap<>();
        form.put("account", account == null ? "" : account);
        form.put("secure_pass", securePass == null ? "" : securePass);
        form.put("code", code == null ? "" : code);
        form.put("regphone", regPhone == null ? "" : regPhone);
        form.put("type", String.valueOf(type));
        return form;
    }
}
