/*
 * Holds the v7 bridge name and logging switch as compile-time constants, so the compiler copies
 * their values into callers.
 */
package app.bridge;

/**
 * Switches of the v7 screens: the name web pages call the JS bridge by, and whether events are logged.
 */
public class JsBridge {

    public static final String INTERFACE_NAME = "app";
    public static final String instance = INTERFACE_NAME;

    public static final boolean STATS_ENABLED = true;
}
