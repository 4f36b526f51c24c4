package com.sybebex.pmanagerinfo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import com.sybebex.pmanagerinfo.errordialog.ErrorNotRootedActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Device facts and small settings kept in the default shared preferences.
 */
public class DeviceInfo {

    /**
     * The preference holding the packages shown in the widget.
     */
    private static final String WIDGET_PACKAGES = "widget_packages";

    /**
     * The usual places of a su binary on a rooted device.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"
    };

    /**
     * The kiosk PIN, or "0000" (no PIN) when none is stored.
     */
    public static String getKioskPin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("kiosk_pin", "0000");
    }

    /**
     * Opens the not-rooted error dialog; callable off the main thread.
     */
    public static void showNotRootedError(Context context, String title, String message) {
        Intent intent = new Intent(context, ErrorNotRootedActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Set<String> getWidgets(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(WIDGET_PACKAGES, new HashSet<String>());
    }

    private static void putWidgets(Context context, Set<String> packages) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet(WIDGET_PACKAGES, packages).apply();
    }

    public static boolean containsWidget(Context context, String packageName) {
        return getWidgets(context).contains(packageName);
    }

    /**
     * The stored set must not be changed in place, so a copy is written back.
     */
    public static void addWidget(Context context, String packageName) {
        Set<String> packages = new HashSet<String>(getWidgets(context));
        packages.add(packageName);
        putWidgets(context, packages);
    }

    public static void removeWidget(Context context, String packageName) {
        Set<String> packages = new HashSet<String>(getWidgets(context));
        packages.remove(packageName);
        putWidgets(context, packages);
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * For example "14 (API 34)".
     */
    public static String getAndroidVersionInfo() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getSystemStorageInfo() {
        return getStorageInfo(Environment.getDataDirectory());
    }

    public static String getExternalStorageInfo() {
        return getStorageInfo(Environment.getExternalStorageDirectory());
    }

    /**
     * Free and total space of the file system holding the directory, e.g. "1.5 GB free of 16.0 GB".
     */
    private static String getStorageInfo(File directory) {
        StatFs stat = new StatFs(directory.getPath());
        return formatSize(stat.getAvailableBytes()) + " free of " + formatSize(stat.getTotalBytes());
    }

    private static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
