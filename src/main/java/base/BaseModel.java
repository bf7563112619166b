/*
 * Base of models that reach the server through an MQManager held on the instance.
 */
package base;

import m.query.main.MQManager;

/**
 * Base of the server models: holds the manager the model works through.
 */
public class BaseModel implements java.io.Serializable {

    /**
     * Transient, so Java serialization skips it; a restored model has a null manager until attach
     * or setManager sets it.
     */
    public transient MQManager manager;

    public BaseModel(MQManager manager) {
        this.manager = manager;
    }

    public MQManager getManager() {
        return manager;
    }

    public void setManager(MQManager manager) {
        this.manager = manager;
    }

    public void attach(MQManager manager) {
        setManager(manager);
    }
}
