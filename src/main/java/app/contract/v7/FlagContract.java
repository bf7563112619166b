/*
 * Declares a feature switch with an onInit hook and an isEnabled query.
 */
package app.contract.v7;

/**
 * Feature flag with an init hook.
 */
public interface FlagContract {
    void onInit();

    boolean isEnabled();
}
