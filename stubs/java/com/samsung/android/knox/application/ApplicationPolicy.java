/*
 * Stand-in for Samsung Knox (the device-management host), which is not on these machines.
 * Only the members the app's DeviceController calls; policy state is kept in memory for the process.
 */
package com.samsung.android.knox.application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application policy: the packages the device administrator holds blocked (disabled).
 */
public class ApplicationPolicy {

    private final List<String> disabledPackages = new ArrayList<>();

    /** A copy of the packages on the disable list. */
    public synchronized List<String> getPackagesFromDisableList() {
        // Always empty here; Knox lists admin-disabled packages.
        return new ArrayList<>(disabledPackages);
    }
}
