/*
 * Shows a device information screen with device identity, Android build, root status, CPU,
 * network, display, sensor, storage and battery details, each as text in its own view. onCreate
 * registers a battery receiver, asks the DeviceName library for the device's market details and
 * wires five header labels as collapse toggles. showDeviceInfo fills every view, but only once the
 * DeviceName callback has stored deviceInfo. Battery text is built by the receiver into the
 * batteryInfo field and shown from there, while CPU text is cached in cpuInfo by each
 * /proc/cpuinfo read; listeners that act on one fixed package and Firebase Analytics event helpers
 * also live here.
 */
package com.sybebex.pmanagerinfo.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sybebex.pmanagerinfo.R;
import com.sybebex.pmanagerinfo.service.BloatwareToCloudIntentService;
import com.sybebex.pmanagerinfo.startup.DeviceController;
import com.sybebex.pmanagerinfo.utils.AppPackageInfo;
import com.sybebex.pmanagerinfo.utils.DeviceInfo;
import com.sybebex.pmanagerinfo.utils.NetworkUtils;
import com.sybebex.pmanagerinfo.utils.TelephonyInfo;
import com.scottyab.rootbeer.RootBeer;

import java.io.InputStream;
import java.util.List;

/**
 * Owns the battery receiver for its lifetime: it is registered in onCreate and unregistered in
 * onDestroy, so the battery text is rebuilt only while the screen exists.
 */
public class SystemInfoDialogActivity extends Activity {
    /**
     * These flags belong to this screen, so a recreated screen, which shows every section in
     * full, starts with them cleared. A flag set to true means its section is currently blanked.
     */
    private boolean cpuCollapsed = false;
    private boolean networkCollapsed = false;
    private boolean sensorCollapsed = false;
    private boolean otherCollapsed = false;
    private boolean batteryCollapsed = false;


    /**
     * Section header labels, looked up in onCreate; each toggle listener rewrites its label with a
     * leading minus while the section shows and a plus while it is blanked.
     */
    private TextView cpuSeparator = null;
    private TextView networkSeparator = null;
    private TextView sensorSeparator = null;
    private TextView otherSeparator = null;
    private TextView batterySeparator = null;

    /**
     * Set to this activity in onCreate; the listeners, getNetworkInfo, the root check and
     * buildBatteryText all rely on onCreate having set it.
     */
    private Context context = null;
    /**
     * ANDROID_ID, read once in onCreate and shown by showDeviceInfo.
     */
    private String deviceId;
    /**
     * Package name that every action listener works on; the search and report listeners also put
     * it into their query text and extras.
     */
    private final String youtubePackage = "com.google.android.youtube";
    private final String emptyText = "";
    private String text = "";
    final private AppPackageInfo packageSummary = null;
    String rootedStatus = "No";
    private String cpuInfo = "";
    /**
     * Written only by buildBatteryText and empty until a broadcast reports a present battery;
     * showDeviceInfo and the battery toggle display whatever it holds at that moment.
     */
    private String batteryInfo = "";
    private FirebaseAnalytics analytics;

    /**
     * Null until the DeviceName callback stores its result; while it is null, showDeviceInfo
     * changes nothing.
     */
    private DeviceName.DeviceInfo deviceInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info_dialog);
        context = SystemInfoDialogActivity.this;

        // Power connect, power disconnect and battery changes all rebuild the battery text.
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once instead of waiting for the next change.
        final IntentFilter theFilter = new IntentFilter();
        /** System Defined Broadcast */
        theFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        theFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        theFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(this.batteryReceiver, theFilter);
        // Lets onDestroy unregister only a receiver that was registered, since unregistering one
        // that is not registered throws.
        registered = true;
        DeviceController.getInstance();
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        // The lookup reports back through the callback, which stores the result and calls
        // showDeviceInfo again, so the views fill in once deviceInfo exists.
        DeviceName.with(this).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo result, Exception error) {
                deviceInfo = result;
                showDeviceInfo();
            }
        });

        // Fills the cpuInfo cache now so the CPU toggle has text to restore; the returned string
        // is not used here.
        getCpuInfo();
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Each header label toggles the text view of its own section; the "other" header and flag
        // belong to the storage section.
        cpuSeparator = (TextView) findViewById(R.id.app_sys_info_seprator_cpu_info);
        cpuSeparator.setOnClickListener(cpuToggleListener);
        networkSeparator = (TextView) findViewById(R.id.app_sys_info_seprator_network_info);
        networkSeparator
                .setOnClickListener(networkToggleListener);
        sensorSeparator = (TextView) findViewById(R.id.app_sys_info_seprator_sensor_info);
        sensorSeparator.setOnClickListener(sensorToggleListener);
        otherSeparator = (TextView) findViewById(R.id.app_sys_info_seprator_other_list);
        otherSeparator.setOnClickListener(storageToggleListener);
        batterySeparator = (TextView) findViewById(R.id.app_sys_info_seprator_battery_list);
        batterySeparator.setOnClickListener(batteryToggleListener);
        // Does nothing while deviceInfo is still null; the DeviceName callback's own call then
        // fills the screen.
        showDeviceInfo();
        // Logs that the screen was opened; analytics was assigned earlier in this method, and the
        // helper needs it.
        logPackageXRayEvent("In Detail page");


    }

    /**
     * Builds the battery section text from a battery broadcast and stores it in batteryInfo
     * without touching any view. It does its work only when EXTRA_PRESENT is true; otherwise
     * batteryInfo keeps its previous text. Every item ends with a newline even when its value is
     * skipped, so the block keeps the same line layout: health, percentage, plug source, charging
     * status, technology, temperature, voltage, then capacity.
     */
    private void buildBatteryText(final Intent intent) {
        final boolean isPresent = intent.getBooleanExtra(
                android.os.BatteryManager.EXTRA_PRESENT, false);
        if (isPresent) {
            String batteryText = "";
            String health = "";
            // A missing health extra defaults to 0, which no case matches, so it reads as Unknown.
            final int healthCode = intent.getIntExtra(
                    android.os.BatteryManager.EXTRA_HEALTH, 0);
            switch (healthCode) {
                case android.os.BatteryManager.BATTERY_HEALTH_COLD:
                    health = "Health : Cold";
                    break;
                case android.os.BatteryManager.BATTERY_HEALTH_DEAD:
                    health = "Health : Dead";
                    break;
                case android.os.BatteryManager.BATTERY_HEALTH_GOOD:
                    health = "Health : Good";
                    break;
                case android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health = "Health : Over Heat";
                    break;
                case android.os.BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health = "Health : Over Voltage";
                    break;
                case android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    health = "Health : Unknown";
                    break;
                case android.os.BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    health = "Health : Unspecified Failure Heat";
                    break;
                default:
                    health = "Health : Unknown";
                    break;
            }

            batteryText = health + "\n";
            // Both extras default to -1, so a missing one skips the percentage. Level is scaled
            // against scale: level 150 with scale 200 gives 0.75 * 100 = 75, and the int cast
            // drops any fraction, so 66.6 shows as 66.
            final int level = intent.getIntExtra(
                    android.os.BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(
                    android.os.BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                int batteryPct = (int) (((float) level / (float) scale) * 100.0f);
                batteryText = batteryText + "Battery Pct : " + batteryPct + " %";
            }
            batteryText = batteryText + "\n";


            batteryText = batteryText + "Plugged : ";
            // A missing or unlisted plug value shows None.
            switch (intent.getIntExtra(
                    android.os.BatteryManager.EXTRA_PLUGGED, 0)) {
                case android.os.BatteryManager.BATTERY_PLUGGED_AC:
                    batteryText = batteryText + "AC Main";
                    break;
                case android.os.BatteryManager.BATTERY_PLUGGED_USB:
                    batteryText = batteryText + "USB";
                    break;
                case android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    batteryText = batteryText + "Wireless";
                    break;
                default:
                    batteryText = batteryText + "None";
                    break;
            }
            batteryText = batteryText + "\n";


            batteryText = batteryText + "Battery Charging Status : ";
            // Not charging, a missing status and any unlisted value all show Discharging, the same
            // as real discharging.
            String batteryChargingStatusTxt = "Discharging";
            final int status = intent.getIntExtra(
                    android.os.BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case android.os.BatteryManager.BATTERY_STATUS_CHARGING:
                    batteryChargingStatusTxt = "Charging";
                    break;
                case android.os.BatteryManager.BATTERY_STATUS_DISCHARGING:
                    batteryChargingStatusTxt = "Discharging";
                    break;
                case android.os.BatteryManager.BATTERY_STATUS_FULL:
                    batteryChargingStatusTxt = "Full";
                    break;
                case android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    batteryChargingStatusTxt = "Discharging";
                    break;
                case android.os.BatteryManager.BATTERY_STATUS_UNKNOWN:
                    batteryChargingStatusTxt = "Unknown";
                    break;
                default:
                    batteryChargingStatusTxt = "Discharging";
                    break;
            }

            batteryText = batteryText +
                    batteryChargingStatusTxt + "\n";

            // Technology is read from the raw extras bundle under the key technology.
            if (intent.getExtras() != null) {
                final String technology = intent.getExtras()
                        .getString("technology");
                if (!"".equals(technology)) {
                    batteryText = batteryText +
                            "Technology : " + technology;
                }
            }
            batteryText = batteryText + "\n";

            final int temperature = intent.getIntExtra(
                    android.os.BatteryManager.EXTRA_TEMPERATURE, 0);
            // Only positive readings are shown, so a missing extra, zero or a sub-zero reading
            // leaves that line empty; a reading of 315 prints as 31.5°C.
            if (temperature > 0) {
                // The temperature extra is in tenths of a degree Celsius.
                final float temp = ((float) temperature / 10f);
                batteryText = batteryText + "Temperature : "
                        + temp + "\u00B0C";
            }
            batteryText = batteryText + "\n";

            final int voltage = intent.getIntExtra(
                    android.os.BatteryManager.EXTRA_VOLTAGE, 0);
            // Voltage is printed as received with a mV suffix; zero or a missing extra is skipped.
            if (voltage > 0) {
                batteryText = batteryText + "Voltage : " + voltage + " mV";
            }
            batteryText = batteryText + "\n";
            // getBatteryCapacity returns 0 below Lollipop, which leaves the capacity line out; it
            // is the last line and gets no trailing newline.
            final long batteryCapacity = getBatteryCapacity(context);
            if (batteryCapacity > 0)
                batteryText = batteryText + "Capacity : " + batteryCapacity
                        + " mAh";

            // Only the field changes; the battery view shows the new text the next time
            // showDeviceInfo runs or the battery toggle restores the section.
            batteryInfo = batteryText;

        }
    }


    /**
     * Click listener that opens the details of the package.
     */
    View.OnClickListener openAppSettingsListener = new View.OnClickListener() {

        @Override
        public void onClick(final View event) {


            try {
                // Hands the package to DeviceController; any exception is swallowed, so a failed
                // open leaves the screen as it is.
                DeviceController.openAppDetails(youtubePackage, context);

            } catch (final Exception error) {
            }
        }
    };


    /**
     * Click listener that starts a web search about the package.
     */
    View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(final View event) {
            try {
                // ACTION_WEB_SEARCH passes the query to whichever app handles web search; the
                // query reads "What is", two spaces, the package name, then "Android", because the
                // separate space literals add to the one already in "What is ". If no app handles
                // it, startActivity throws and the catch swallows it.
                final Intent webSearchIntent = new Intent(
                        Intent.ACTION_WEB_SEARCH);
                webSearchIntent.putExtra(SearchManager.QUERY,
                        "What is " + " " + youtubePackage + " " + "Android");
                startActivity(webSearchIntent);
            } catch (final Exception error) {
            }
        }
    };


    /**
     * Logs a SELECT_CONTENT event tagged Package X-Ray with detail as the item name; analytics
     * must already be set by onCreate.
     */
    private void logPackageXRayEvent(String detail) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Package X-Ray");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, detail);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PDP Info");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Same event shape as logPackageXRayEvent but tagged Bloatware; the report listener passes the
     * package name as detail.
     */
    private void logBloatwareEvent(String detail) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Bloatware");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, detail);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PDP Info");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Click listener that launches the main activity of the package.
     */
    View.OnClickListener launchListener = new View.OnClickListener() {
        @Override
        public void onClick(final View event) {
            try {
                // An empty class name makes the component point at no activity, so startActivity
                // throws and the catch turns the click into a no-op.
                final String activityName = getYoutubeActivityName();
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(youtubePackage,
                        activityName));
                // NEW_TASK starts the other app in its own task rather than on top of this
                // screen's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Click listener that uninstalls the package.
     */
    View.OnClickListener disableListener = new View.OnClickListener() {

        @Override
        public void onClick(final View event) {
            try {
                // Any failure from DeviceController is swallowed silently.
                DeviceController.uninstallPackage(youtubePackage, false, context);
            } catch (final Exception error) {
            }
        }
    };

    /**
     * Click listener that shares the package details as plain text.
     */
    View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            try {
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Package Details");
                // The text extra is the summary's details when packageSummary is set, and null
                // otherwise.
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT, (packageSummary != null)
                                ? packageSummary.getDetails().toString()
                                : null);
                // The chooser asks the user to pick the receiving app on each share.
                startActivity(Intent.createChooser(sendIntent,
                        "Share package info"));
            } catch (final Exception exception) {
            }
        }
    };

    /**
     * Click listener that reports the package as bloatware through the cloud service.
     */
    View.OnClickListener reportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The event is logged before the version lookup, so it is recorded even when the
            // report itself is not sent.
            logBloatwareEvent(youtubePackage);

            PackageInfo pInfo = null;
            // Looks up this app's own package, not the reported one, so the code extra carries
            // this app's versionName.
            try {
                pInfo = context.getPackageManager().getPackageInfo(
                        SystemInfoDialogActivity.this.getPackageName(), 0);
            } catch (Exception e) {
            }


            // If the lookup failed, no service is started and no toast appears.
            if (pInfo != null) {
                Intent reportIntent = new Intent(context,
                        BloatwareToCloudIntentService.class);
                reportIntent.putExtra("packagename",
                        youtubePackage);
                reportIntent.putExtra("code",
                        pInfo.versionName);
                startService(reportIntent);
                Toast.makeText(context,
                        R.string.package_details_thanks_for_reporting,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Returns the class name of the package's launch activity, or an empty string when the package
     * has no launch intent, such as when it is not installed.
     */
    private String getYoutubeActivityName() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(youtubePackage);
        if (null != intent && null != intent.getComponent())
            return intent.getComponent().getClassName();
        else
            return "";
    }

    /**
     * Runs cat on /proc/cpuinfo as a child process and reads its output in chunks of up to 1024
     * bytes, decoding and appending each to cpuInfo, which is also the return value. If the
     * process fails to start, cpuInfo keeps its earlier text; a failure while reading leaves
     * whatever was read so far.
     */
    private String getCpuInfo() {
        String[] command = {"/system/bin/cat", "/proc/cpuinfo"};
        byte[] buffer = new byte[1024];
        try {

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            // Start over so repeated calls do not append the same text again.
            cpuInfo = "";
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                cpuInfo = cpuInfo + new String(buffer, 0, read);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    /**
     * Builds the network section one line per item. Connection status, the MAC of wlan0 and both
     * IP addresses are always added, while each telephony value is added only when it is non-null
     * and non-empty. Any exception ends the build but keeps the lines already appended, because
     * the builder is returned after the catch.
     */
    private String getNetworkInfo() {

        final StringBuilder returningTxt = new StringBuilder();
        try {
            returningTxt.append(NetworkUtils.getConnectionStatus(context) + "\n");
            returningTxt.append("MAC" + " : " + NetworkUtils.getMacAddress("wlan0") + "\n");

            returningTxt.append("IP Address V4" + " : "
                    + NetworkUtils.getIpAddress(true) + "\n");
            returningTxt.append("IP Address V6" + " : "
                    + NetworkUtils.getIpAddress(false) + "\n");

            final TelephonyInfo telephonyInfo = new TelephonyInfo(context);
            String imeiSIM1 = telephonyInfo.getImei();

            if (imeiSIM1 != null && !imeiSIM1.isEmpty()) {
                returningTxt.append("IMEI" + " : " + imeiSIM1 + "\n");
            }

            final String operator = telephonyInfo.getOperator();
            if (operator != null && !operator.isEmpty()) {
                returningTxt.append("Operator" + " : " + operator + "\n");
            }

            final String countryCode = telephonyInfo.getCountryCode();
            if (countryCode != null && !countryCode.isEmpty()) {
                returningTxt.append("Country Code" + " : " + countryCode + "\n");
            }

            final String simCountryCode = telephonyInfo.getSimCountryCode();
            if (simCountryCode != null && !simCountryCode.isEmpty()) {
                returningTxt.append("SIM Country Code" + " : " + simCountryCode
                        + "\n");
            }

            final String simSerialNumber = telephonyInfo.getSimSerialNumber();
            if (simSerialNumber != null && !simSerialNumber.isEmpty()) {
                returningTxt.append("SIM Sr No" + " : " + simSerialNumber
                        + "\n");
            }

            final String mccMnc = telephonyInfo.getMccMnc();
            if (mccMnc != null && !mccMnc.isEmpty()) {
                returningTxt.append("MCC + MNC" + " : " + mccMnc + "\n");
            }

            String number = telephonyInfo.getPhoneNumber();
            if (number != null && !number.isEmpty()) {
                returningTxt.append("Number" + " : " + number + "\n");
            }

        } catch (final Exception error) {
        }
        return returningTxt.toString();
    }

    /**
     * Reads the current display metrics with width first, so a 1080 by 1920 portrait screen shows
     * "Resolution : 1080 x 1920 pixels". Density is the scale factor and densityDpi the dpi
     * bucket, while xdpi and ydpi are the physical pixels per inch on each axis.
     */
    private String getDisplayInfo() {

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        String heightWidth = "Resolution" + " : " + width + " x " + height + " pixels" + "\n";
        String density = "Density scaling" + " : "
                + displayMetrics.density + "\n";
        String dpiDensity = "DPI" + " : " + displayMetrics.densityDpi
                + "\n";

        String xdpiPixelCount = "Pixels per inch X" + " : "
                + displayMetrics.xdpi + "\n";
        String yDpiPixelCount = "Pixels per inch Y" + " : "
                + displayMetrics.ydpi + "\n";


        return heightWidth + density + dpiDensity + xdpiPixelCount + yDpiPixelCount;
    }

    /**
     * Lists the name of every sensor the device reports, one per line; a device with no sensors
     * gives an empty string, and a failure returns the names gathered so far.
     */
    private String getSensorInfo() {
        final StringBuilder returningText = new StringBuilder();
        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> sList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            for (int cnt = 0; cnt < sList.size(); cnt++) {
                returningText.append(sList.get(cnt).getName() + "\n");
            }
        } catch (final Exception error) {
        }
        return returningText.toString();
    }

    /**
     * Both values come from DeviceInfo; a newline follows the external line so this block ends
     * with one, like the others.
     */
    private String getStorageInfo() {
        String systemInfo = "Internal Storage : " + DeviceInfo.getSystemStorageInfo() + "\n";
        String externalInfo = "External Storage : " + DeviceInfo.getExternalStorageInfo();
        String returningText = systemInfo + externalInfo + "\n";
        return returningText;
    }


    /**
     * True between registering the battery receiver in onCreate and unregistering it in onDestroy.
     */
    boolean registered = false;

    /**
     * Gets the device information and puts it in the UI.
     */
    private void showDeviceInfo() {
        if (deviceInfo != null) {
            // An exception stops the filling at that view and is swallowed, so later views keep
            // their layout text.
            try {
                ((TextView) findViewById(R.id.app_sys_info_device_name)).setText(
                        deviceInfo.marketName);
                ((TextView) findViewById(R.id.app_sys_info_manufacturer)).setText(
                        deviceInfo.manufacturer);
                ((TextView) findViewById(R.id.app_sys_info_model)).setText(
                        deviceInfo.model);

                ((TextView) findViewById(R.id.app_sys_info_code_name)).setText(
                        deviceInfo.codename);

                ((TextView) findViewById(R.id.app_sys_info_srno)).setText(
                        DeviceInfo.getSerialNumber());
                ((TextView) findViewById(R.id.app_sys_info_device_id)).setText(
                        deviceId);


                ((TextView) findViewById(R.id.app_sys_info_android_version)).setText(
                        DeviceInfo.getAndroidVersionInfo());
                ((TextView) findViewById(R.id.app_sys_info_android_build)).setText(
                        Build.DISPLAY);
                ((TextView) findViewById(R.id.app_sys_info_kernel_version)).setText(
                        System.getProperty("os.version"));
                // RootBeer's check is tried first; if it throws, DeviceInfo.isDeviceRooted gives
                // the answer instead.
                TextView rootOrUnrooted = (TextView) findViewById(R.id.app_sys_info_rooted);
                try {
                    RootBeer rootBeer = new RootBeer(context);
                    rootOrUnrooted.setText(rootBeer.isRooted() ? "Yes" : "No");
                } catch (Exception exception) {
                    rootOrUnrooted.setText(
                            DeviceInfo.isDeviceRooted() ? "Yes" : "No"
                    );
                }
                ((TextView) findViewById(R.id.app_sys_info_hw_info)).setText(
                        getCpuInfo());

                ((TextView) findViewById(R.id.app_sys_info_network_info)).setText(
                        getNetworkInfo());

                ((TextView) findViewById(R.id.app_sys_info_display_info)).setText(
                        getDisplayInfo());

                ((TextView) findViewById(R.id.app_sys_info_sensor_List)).setText(
                        getSensorInfo());

                ((TextView) findViewById(R.id.app_sys_info_other_List)).setText(
                        getStorageInfo());

                ((TextView) findViewById(R.id.app_sys_info_battery_List)).setText(
                        batteryInfo);
            } catch (final Exception error) {
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registered) {
            this.unregisterReceiver(this.batteryReceiver);
            registered = false;
        }
    }

    private final View.OnClickListener cpuToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView cpuInfo = (TextView) findViewById(R.id.app_sys_info_hw_info);
            // When the flag is true, the click restores the text and clears the flag. When it is
            // false, the click blanks the text and sets the flag. The first click on a new screen
            // therefore hides the section.
            if (cpuCollapsed) {
                // Unlike the other toggles, restoring shows the cached cpuInfo text rather than
                // reading /proc/cpuinfo again.
                cpuInfo.setText(SystemInfoDialogActivity.this.cpuInfo);
                cpuCollapsed = false;
                cpuSeparator.setText(" - Processor n CPU Info");
            } else {
                cpuCollapsed = true;
                cpuInfo.setText("    ");
                cpuSeparator.setText(" + Processor n CPU Info");
            }

        }
    };

    /**
     * Same toggle pattern as the CPU one, but restoring calls getNetworkInfo, so the network
     * details are read fresh on every expand.
     */
    private final View.OnClickListener networkToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView text = (TextView) findViewById(R.id.app_sys_info_network_info);
            if (networkCollapsed) {
                text.setText(getNetworkInfo());
                networkCollapsed = false;
                networkSeparator.setText(" - Network Info");
            } else {
                networkCollapsed = true;
                text.setText("    ");
                networkSeparator.setText(" + Network Info");

            }


        }

    };

    /**
     * Restoring queries the sensor list again through getSensorInfo.
     */
    private final View.OnClickListener sensorToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView text = (TextView) findViewById(R.id.app_sys_info_sensor_List);
            if (sensorCollapsed) {
                text.setText(getSensorInfo());
                sensorCollapsed = false;
                sensorSeparator.setText(" - Sensor Info");
            } else {
                sensorCollapsed = true;
                text.setText("    ");
                sensorSeparator.setText(" + Sensor Info");
            }
        }
    };

    /**
     * Toggles the storage section held by the "other" header and flag; restoring computes the
     * storage text again.
     */
    private final View.OnClickListener storageToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView text = (TextView) findViewById(R.id.app_sys_info_other_List);
            if (otherCollapsed) {
                text.setText(getStorageInfo());
                otherCollapsed = false;
                otherSeparator.setText(" - Storage Info");
            } else {
                otherCollapsed = true;
                text.setText("    ");
                otherSeparator.setText(" + Storage Info");
            }
        }
    };

    /**
     * Restoring shows batteryInfo through getBatteryInfo, so it picks up the latest text the
     * receiver has built since the screen was filled.
     */
    private final View.OnClickListener batteryToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView text = (TextView) findViewById(R.id.app_sys_info_battery_List);
            if (batteryCollapsed) {
                text.setText(getBatteryInfo());
                batteryCollapsed = false;
                batterySeparator.setText(" - Battery Info");
            } else {
                batteryCollapsed = true;
                text.setText("    ");
                batterySeparator.setText(" + Battery Info");
            }
        }
    };

    /**
     * Receives battery broadcasts and rebuilds the battery information text.
     */
    private BroadcastReceiver batteryReceiver =
            new BroadcastReceiver() {

                // The context parameter goes unused; buildBatteryText relies on the activity's
                // context field instead.
                @SuppressWarnings("null")
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    buildBatteryText(intent);
                }
            };

    /**
     * Returns the estimated full-charge capacity in mAh, or 0 below Lollipop, where these
     * BatteryManager properties do not exist.
     */
    public long getBatteryCapacity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            Long chargeCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            Long capacity = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            if (chargeCounter != null && capacity != null) {
                // Turns the charge counter (microamp-hours) and the current percentage into the
                // charge at 100 percent in milliamp-hours, as the capacity line shows it. For
                // example, 2,000,000 at 50 percent gives 2,000,000 / 50 * 100 / 1000 = 4,000. The
                // cast to long drops any fraction.
                long value = (long) (((float) chargeCounter / (float) capacity) * 100f / 1000f);
                return value;
            }
        }
        return 0;
    }

    /**
     * Package-visible accessor for the latest battery text built by the receiver.
     */
    String getBatteryInfo() {
        return batteryInfo;
    }
}
