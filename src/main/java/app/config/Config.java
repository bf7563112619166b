/*
 * Holds the v8 bridge name and analytics switch as constants.
 */
package app.config;

/**
 * Switches of the v8 screens: the name web pages call the JS bridge by, and whether events are logged.
 */
public class Config {

    public static final String jsInterfaceName = "app";
    /**
     * All three names hold "app" but are declared apart from JsBridge.INTERFACE_NAME, so changing
     * one class leaves the other as it was.
     */
    public static final String bridgeName = jsInterfaceName;
    public static final String JS_NAME = jsInterfaceName;

    public static final boolean ANALYTICS_ENABLED = true;
}
