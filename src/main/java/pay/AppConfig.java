package pay;

/**
 * Payment settings.
 */
public class AppConfig {
    /** The WeChat app id this app is registered under; none is registered in this build. */
    public static String appId = "";
}
