// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.module.alert;

/**
 * Dialog buttons; the dialogs themselves are shown by MQManager.alert and MQManager.confirm.
 */
public class MQAlert {

    public interface MQOnClickListener {
        void onClick();
    }
}
