package com.sybebex.pmanagerinfo.startup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Device restrictions for the screens: package state and system screens through Android, hardware
 * keys, factory reset, S Voice, status bar and blocked packages through Samsung Knox.
 */
public class DeviceController {

    private static DeviceController instance;

    /**
     * Application context of the last call that gave one; the Knox calls that take no Context use
     * it.
     */
    private Context context;

    private DeviceController() {
    }

    public static synchronized DeviceController getInstance() {
        if (instance == null) {
            instance = new DeviceController();
        }
        return instance;
    }

    private void remember(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The package's enabled state from the PackageManager; false when the package is not installed.
     */
    public boolean isAppEnabled(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system's app details screen for the package, as a new task.
     */
    public static void openAppDetails(String packageName, Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the package's own settings screen.
     */
    public static void openAppSettings(String packageName, Context context) {
        Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES);
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * Asks the system to uninstall the package, for all users when allUsers is true.
     */
    public static void uninstallPackage(String packageName, boolean allUsers, Context context) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                Uri.fromParts("package", packageName, null));
        intent.putExtra(Intent.EXTRA_UNINSTALL_ALL_USERS, allUsers);
        context.startActivity(intent);
    }

    /**
     * Allows (enabled true) or blocks one hardware key.
     */
    public static void setHardwareKeysEnabled(boolean enabled, int keyCode, Context context) {
        List<Integer> keyCodes = new ArrayList<>();
        keyCodes.add(keyCode);
        getInstance().processIdList(keyCodes, enabled, context);
    }

    /**
     * Allows (allow true) or blocks every hardware key in the list.
     */
    public void processIdList(List<Integer> keyCodes, boolean allow, Context context) {
        remember(context);
        KioskMode.getInstance(context).allowHardwareKeys(keyCodes, allow);
    }

    /**
     * Whether the hardware key is allowed.
     */
    public boolean checkPermission(int keyCode, Context context) {
        remember(context);
        return KioskMode.getInstance(context).isHardwareKeyAllowed(keyCode);
    }

    /**
     * Allows (enabled true) or blocks factory reset.
     */
    public static void setFactoryResetEnabled(boolean enabled, Context context) {
        EnterpriseDeviceManager.getInstance(context).getRestrictionPolicy().allowFactoryReset(enabled);
    }

    /**
     * Allows (enabled true) or blocks S Voice.
     */
    public static void setSVoiceEnabled(boolean enabled, Context context) {
        EnterpriseDeviceManager.getInstance(context).getRestrictionPolicy().allowSVoice(enabled);
    }

    /**
     * Hides (hidden true) or shows the status bar.
     */
    public void setStatusBarHidden(boolean hidden, Context context) {
        remember(context);
        KioskMode.getInstance(context).hideStatusBar(hidden);
    }

    /**
     * Whether Knox's application policy holds the package blocked.
     */
    public boolean isPackageBlocked(String packageName) {
        return EnterpriseDeviceManager.getInstance(context).getApplicationPolicy()
                .getPackagesFromDisableList().contains(packageName);
    }

    /**
     * Whether the Knox SDK is on the device; its classes come with the device's firmware.
     */
    public boolean isKnoxSupported() {
        try {
            Class.forName("com.samsung.android.knox.EnterpriseDeviceManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the Knox licence is activated.
     */
    public boolean isLicensed() {
        return KnoxEnterpriseLicenseManager.getInstance(context).isLicenseActivated();
    }

    /**
     * Whether this is a Samsung device.
     */
    public boolean isSupportedDevice(Context context) {
        remember(context);
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
