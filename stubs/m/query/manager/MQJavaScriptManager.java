// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.manager;

import m.query.main.MQManager;

/**
 * Base of the objects handed to a web view as a JavaScript interface; $ is set before the
 * subclass's fields are initialised.
 */
public class MQJavaScriptManager {

    protected MQManager $;

    public MQJavaScriptManager(MQManager $) {
        this.$ = $;
    }
}
