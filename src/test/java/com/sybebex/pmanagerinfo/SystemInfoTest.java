/*
 * Checks the system-info dialog screen under Robolectric: device, display and network text,
 * battery details from a battery broadcast, and the tap-to-collapse section headers. open() builds
 * the activity and idles the main looper until the asynchronous device-name lookup fills the
 * manufacturer field. Each test then reads TextViews through text() and compares their strings.
 */
package com.sybebex.pmanagerinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sybebex.pmanagerinfo.activity.SystemInfoDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBatteryManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    private SystemInfoDialogActivity activity;

    /**
     * Every assertion reads views through this, so each id passed must be a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the screen and waits for the device-name lookup to draw it. */
    private void open(ActivityController<SystemInfoDialogActivity> controller) throws Exception {
        activity = controller.setup().get();
        // Up to 200 tries 25 ms apart, about 5 s; an empty manufacturer field means the lookup has
        // not drawn yet, and idling the main looper runs its posted result.
        for (int i = 0; i < 200 && text(R.id.app_sys_info_manufacturer).isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsDeviceDisplayAndNetworkInfo() throws Exception {
        ActivityController<SystemInfoDialogActivity> controller =
                Robolectric.buildActivity(SystemInfoDialogActivity.class);
        // Values go on the shadow before open() calls setup(), so they are in place when the
        // activity is created.
        ShadowTelephonyManager phone =
                shadowOf(controller.get().getSystemService(TelephonyManager.class));
        phone.setImei("356938035643809");
        phone.setNetworkOperatorName("TestNet");
        phone.setNetworkCountryIso("de");
        phone.setSimCountryIso("fr");
        phone.setSimSerialNumber("8949000012345");
        phone.setNetworkOperator("26201");
        phone.setLine1Number("+4930123");
        open(controller);

        assertTrue(text(R.id.app_sys_info_manufacturer).equalsIgnoreCase(Build.MANUFACTURER));
        assertEquals(Build.MODEL, text(R.id.app_sys_info_model));
        assertEquals(Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")",
                text(R.id.app_sys_info_android_version));
        String display = text(R.id.app_sys_info_display_info);
        assertTrue(display, display.startsWith("Resolution : ") && display.contains("DPI : "));
        String network = text(R.id.app_sys_info_network_info);
        assertTrue(network, network.startsWith("Connection : "));
        // Each expected line must be followed by "\n", so "Operator : TestNet2" would not match
        // "Operator : TestNet".
        for (String line : new String[]{"IMEI : 356938035643809", "Operator : TestNet",
                "Country Code : de", "SIM Country Code : fr", "SIM Sr No : 8949000012345",
                "MCC + MNC : 26201", "Number : +4930123"}) {
            assertTrue(network, network.contains(line + "\n"));
        }
    }

    @Test
    public void batteryBroadcastShowsAfterToggle() throws Exception {
        open(Robolectric.buildActivity(SystemInfoDialogActivity.class));
        // Level 2 over scale 3 is expected as 66 %, so the percentage is cut down rather than
        // rounded to 67; temperature 305 is tenths of a degree, shown as 30.5°C.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 2)
                .putExtra(BatteryManager.EXTRA_SCALE, 3)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        ShadowBatteryManager meter = shadowOf(activity.getSystemService(BatteryManager.class));
        // A 2,000,000 µAh charge counter at 50 % scales to 4,000,000 µAh when full, the expected
        // 4000 mAh.
        meter.setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2000000);
        meter.setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        // Idling delivers the broadcast to the activity's receiver before the list is read.
        activity.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();

        TextView separator = activity.findViewById(R.id.app_sys_info_seprator_battery_list);
        // The first tap blanks the section and the second puts its text back, so the list is read
        // after both.
        separator.performClick();
        separator.performClick();
        assertTrue(text(R.id.app_sys_info_battery_List).startsWith("Health : Good\n"
                + "Battery Pct : 66 %\nPlugged : USB\nBattery Charging Status : Charging\n"
                + "Technology : Li-ion\nTemperature : 30.5\u00B0C\nVoltage : 4100 mV\n"
                + "Capacity : 4000 mAh"));
    }

    @Test
    public void separatorTapBlanksAndSecondTapRestores() throws Exception {
        open(Robolectric.buildActivity(SystemInfoDialogActivity.class));
        // Each row pairs a header id with the id of the section text it toggles.
        int[][] sections = {
                {R.id.app_sys_info_seprator_cpu_info, R.id.app_sys_info_hw_info},
                {R.id.app_sys_info_seprator_network_info, R.id.app_sys_info_network_info},
                {R.id.app_sys_info_seprator_sensor_info, R.id.app_sys_info_sensor_List},
                {R.id.app_sys_info_seprator_other_list, R.id.app_sys_info_other_List},
                {R.id.app_sys_info_seprator_battery_list, R.id.app_sys_info_battery_List}};
        for (int[] section : sections) {
            TextView separator = activity.findViewById(section[0]);
            String label = text(section[0]);
            String shown = text(section[1]);
            // Expanded headers start with " - "; a tap sets the section to four spaces and the
            // header to " + " plus the label without its three-character prefix.
            assertTrue(label, label.startsWith(" - "));

            separator.performClick();
            assertEquals("    ", text(section[1]));
            assertEquals(" + " + label.substring(3), text(section[0]));

            // The second tap must restore the section text and the header exactly as they were
            // first drawn.
            separator.performClick();
            assertEquals(shown, text(section[1]));
            assertEquals(label, text(section[0]));
        }
    }
}
