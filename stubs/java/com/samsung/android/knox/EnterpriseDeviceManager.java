/*
 * Stand-in for Samsung Knox (the device-management host), which is not on these machines.
 * Only the members the app's DeviceController calls; policy state is kept in memory for the process.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

/**
 * Entry point to the device's policies. One instance for the process, so every caller sees the
 * same policy state.
 */
public class EnterpriseDeviceManager {

    private static EnterpriseDeviceManager instance;

    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();

    private EnterpriseDeviceManager() {
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager();
        }
        return instance;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }
}
