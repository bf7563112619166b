/*
 * Holds one compile-time switch read by the app.service set.
 */
package app.config;

/**
 * Whether the app.service set logs events.
 */
public class DebugFlags {

    public static final boolean ENABLED = true;
}
