// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.application;

import m.query.main.MQManager;

/**
 * Holds the application-wide manager. The project has no Application class, so the first
 * MQManager made sets it, over the application context.
 */
public class MQApplication {

    public static MQManager $;
}
