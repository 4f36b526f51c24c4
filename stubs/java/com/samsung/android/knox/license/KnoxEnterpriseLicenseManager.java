/*
 * Stand-in for Samsung Knox (the device-management host), which is not on these machines.
 * Only the members the app's DeviceController calls. There is no licence here: no key exists and
 * none is accepted, so the licence is never activated.
 */
package com.samsung.android.knox.license;

import android.content.Context;

/**
 * The Knox licence state for this app.
 */
public class KnoxEnterpriseLicenseManager {

    private static KnoxEnterpriseLicenseManager instance;

    /** Never set: no licence key is activated on these machines. */
    private boolean activated = false;

    private KnoxEnterpriseLicenseManager() {
    }

    public static synchronized KnoxEnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new KnoxEnterpriseLicenseManager();
        }
        return instance;
    }

    /** Whether a licence is activated; always false here. */
    public boolean isLicenseActivated() {
        return activated;
    }
}
