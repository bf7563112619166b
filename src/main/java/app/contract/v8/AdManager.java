/*
 * Declares an advertising switch with load and release calls.
 */
package app.contract.v8;

/**
 * Advertising switch (v8).
 */
public interface AdManager {
    boolean isEnabled();

    void load();

    void release();
}
