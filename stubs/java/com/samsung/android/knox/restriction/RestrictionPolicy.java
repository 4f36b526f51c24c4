/*
 * Stand-in for Samsung Knox (the device-management host), which is not on these machines.
 * Only the members the app's DeviceController calls; policy state is kept in memory for the process.
 */
package com.samsung.android.knox.restriction;

/**
 * Device restrictions: whether factory reset and S Voice are allowed.
 */
public class RestrictionPolicy {

    private boolean factoryResetAllowed = true;
    private boolean sVoiceAllowed = true;

    /** Stores the setting; returns true when the policy was applied. */
    public synchronized boolean allowFactoryReset(boolean allow) {
        // Unchecked here; Knox throws SecurityException without permission.
        factoryResetAllowed = allow;
        return true;
    }

    /** Stores the setting; returns true when the policy was applied. */
    public synchronized boolean allowSVoice(boolean allow) {
        sVoiceAllowed = allow;
        return true;
    }
}
