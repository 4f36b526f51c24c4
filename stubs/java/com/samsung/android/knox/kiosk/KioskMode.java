/*
 * Stand-in for Samsung Knox (the device-management host), which is not on these machines.
 * Only the members the app's DeviceController calls; policy state is kept in memory for the process.
 */
package com.samsung.android.knox.kiosk;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Kiosk policy: which hardware keys are blocked and whether the status bar is hidden. One
 * instance for the process.
 */
public class KioskMode {

    private static KioskMode instance;

    private final Set<Integer> blockedKeys = new HashSet<>();
    private boolean statusBarHidden = false;

    private KioskMode() {
    }

    public static synchronized KioskMode getInstance(Context context) {
        if (instance == null) {
            instance = new KioskMode();
        }
        return instance;
    }

    /**
     * Allows or blocks each key code in the list.
     */
    public synchronized void allowHardwareKeys(List<Integer> keyCodes, boolean allow) {
        if (allow) {
            blockedKeys.removeAll(keyCodes);
        } else {
            blockedKeys.addAll(keyCodes);
        }
    }

    /** Whether the key is allowed, i.e. not blocked. */
    public synchronized boolean isHardwareKeyAllowed(int keyCode) {
        return !blockedKeys.contains(keyCode);
    }

    /** Stores the setting; returns true when the policy was applied. */
    public synchronized boolean hideStatusBar(boolean hide) {
        // Always true with no permission check; Knox throws SecurityException when the caller
        // lacks permission.
        statusBarHidden = hide;
        return true;
    }
}
