/*
 * Static format checks used before sending account and password input.
 */
package app.validation;

import java.util.regex.Pattern;

/**
 * Checks of the login and register inputs.
 */
public class InputValidator {

    /**
     * Exactly 11 digits, the first being 1.
     */
    static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * The domain needs at least one dot; the local part allows word characters, dots, plus and
     * hyphen.
     */
    static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    // a mobile number or an e-mail address
    public static boolean isValidAccount(String account) {
        return account != null && (MOBILE.matcher(account).matches() || EMAIL.matcher(account).matches());
    }

    public static boolean isValidPassword(String password) {
        // Only the length is checked: 6 or more characters, any content.
        return password != null && password.length() >= 6;
    }
}
