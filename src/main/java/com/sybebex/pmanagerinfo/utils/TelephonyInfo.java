package com.sybebex.pmanagerinfo.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Reads the phone and SIM details from the TelephonyManager. The values that need a phone
 * permission give "" when the platform refuses them.
 */
public class TelephonyInfo {

    private final TelephonyManager telephonyManager;

    public TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The IMEI (the device id before API 26).
     */
    public String getImei() {
        try {
            // getImei exists only from API 26, so older releases use getDeviceId.
            if (Build.VERSION.SDK_INT >= 26) {
                return telephonyManager.getImei();
            }
            return telephonyManager.getDeviceId();
        } catch (SecurityException error) {
            return "";
        }
    }

    /**
     * Name of the registered network operator.
     */
    public String getOperator() {
        // Not wrapped in try, so any exception thrown here reaches the caller.
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * ISO country code of the registered network.
     */
    public String getCountryCode() {
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * ISO country code of the SIM provider.
     */
    public String getSimCountryCode() {
        return telephonyManager.getSimCountryIso();
    }

    public String getSimSerialNumber() {
        try {
            return telephonyManager.getSimSerialNumber();
        } catch (SecurityException error) {
            return "";
        }
    }

    /**
     * MCC and MNC of the registered network operator.
     */
    public String getMccMnc() {
        // A three-digit MCC followed by a two- or three-digit MNC, run together in one string.
        return telephonyManager.getNetworkOperator();
    }

    public String getPhoneNumber() {
        try {
            // Only SecurityException is replaced; any other value comes back as the platform gives
            // it.
            return telephonyManager.getLine1Number();
        } catch (SecurityException error) {
            return "";
        }
    }
}
