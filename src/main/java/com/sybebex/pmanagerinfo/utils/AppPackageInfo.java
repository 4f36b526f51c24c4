package com.sybebex.pmanagerinfo.utils;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads one installed package through the package manager and gives its details as text.
 */
public class AppPackageInfo {

    private static final int FLAGS = PackageManager.GET_PERMISSIONS
            | PackageManager.GET_ACTIVITIES
            | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS
            | PackageManager.GET_PROVIDERS
            | PackageManager.GET_SIGNATURES
            | PackageManager.GET_SHARED_LIBRARY_FILES;

    private final PackageInfo packageInfo;
    private final String installer;

    /**
     * Throws NameNotFoundException when the package is not installed.
     */
    public AppPackageInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        packageInfo = pm.getPackageInfo(packageName, FLAGS);
        installer = pm.getInstallerPackageName(packageName);
    }

    private static String formatDate(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time));
    }

    /**
     * Joins the items with the separator; an absent array gives "".
     */
    private static String join(String[] items, String separator) {
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(item);
            }
        }
        return text.toString();
    }

    /**
     * Component class names as HTML, one a line.
     */
    private static String names(ComponentInfo[] components) {
        if (components == null) {
            return "";
        }
        String[] names = new String[components.length];
        for (int i = 0; i < components.length; i++) {
            names[i] = components[i].name;
        }
        return join(names, "<br>");
    }

    public String getInstalledOn() {
        return formatDate(packageInfo.firstInstallTime);
    }

    public String getUpdatedOn() {
        return formatDate(packageInfo.lastUpdateTime);
    }

    public String getVersionName() {
        return packageInfo.versionName;
    }

    public int getVersionCode() {
        return packageInfo.versionCode;
    }

    public int getTargetSdk() {
        return packageInfo.applicationInfo.targetSdkVersion;
    }

    /**
     * True when the Play Store installed the package.
     */
    public boolean isPlayStoreApp() {
        return "com.android.vending".equals(installer);
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    public String getPackagePath() {
        return packageInfo.applicationInfo.sourceDir;
    }

    /**
     * Requested permissions as HTML, one a line.
     */
    public String getPermissions() {
        return join(packageInfo.requestedPermissions, "<br>");
    }

    public String getActivities() {
        return names(packageInfo.activities);
    }

    public String getServices() {
        return names(packageInfo.services);
    }

    public String getReceivers() {
        return names(packageInfo.receivers);
    }

    public String getProviders() {
        return names(packageInfo.providers);
    }

    /**
     * Paths of the shared library files the package uses, one a line.
     */
    public String getSharedLibraries() {
        String[] files = packageInfo.applicationInfo.sharedLibraryFiles;
        return files == null ? "" : join(files, "\n") + "\n";
    }

    /**
     * Native libraries the package brings in its own library folder, one a line.
     */
    public String getExtraLibraries() {
        String dir = packageInfo.applicationInfo.nativeLibraryDir;
        String[] files = dir == null ? null : new File(dir).list();
        return files == null ? "" : join(files, "\n") + "\n";
    }

    /**
     * The signing certificates as hex text, so apps signed with the same key give the same text.
     */
    public String getSignature() {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return "";
        }
        String[] texts = new String[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            texts[i] = signatures[i].toCharsString();
        }
        return join(texts, "\n");
    }

    /**
     * All of the details as plain text, as shared by the Share button.
     */
    public String getDetails() {
        return "Package: " + getPackageName()
                + "\nVersion name: " + getVersionName()
                + "\nVersion code: " + getVersionCode()
                + "\nTarget SDK: " + getTargetSdk()
                + "\nInstalled on: " + getInstalledOn()
                + "\nUpdated on: " + getUpdatedOn()
                + "\nPlay Store app: " + isPlayStoreApp()
                + "\nPath: " + getPackagePath()
                + "\n\nPermissions:\n" + getPermissions().replace("<br>", "\n")
                + "\n\nActivities:\n" + getActivities().replace("<br>", "\n")
                + "\n\nServices:\n" + getServices().replace("<br>", "\n")
                + "\n\nReceivers:\n" + getReceivers().replace("<br>", "\n")
                + "\n\nProviders:\n" + getProviders().replace("<br>", "\n")
                + "\n\nShared libraries:\n" + getSharedLibraries() + getExtraLibraries()
                + "\nSignature:\n" + getSignature() + "\n";
    }
}
