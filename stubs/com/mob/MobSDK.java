// Stand-in for MobSDK (the sign-in/share service's core, not served here); written from its callers.
package com.mob;

/**
 * Holds the user's answer to the service's privacy policy.
 */
public class MobSDK {

    private static boolean policyGranted = false;

    /** callback is the service's reply listener; the callers pass null. */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        // The callback is ignored and the answer only stored here; MobSDK also sends it to its
        // service.
        policyGranted = granted;
    }
}
