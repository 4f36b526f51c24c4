/*
 * Tests the hardware key settings screens and DeviceController: a ticked checkbox means the key is
 * blocked, which checkPermission reports as false, and the state outlives the screen that set it.
 * Each key test first puts the key into a known state through the static or instance controller
 * call, so its box starts unticked. The last test checks isAppEnabled against packages in the
 * shadow package manager.
 */
package com.sybebex.pmanagerinfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.sybebex.pmanagerinfo.activity.HwSettingsActivity;
import com.sybebex.pmanagerinfo.activity.ManualDisableActivity;
import com.sybebex.pmanagerinfo.startup.DeviceController;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hardware settings screens and DeviceController over the Knox stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRestrictionsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceController controller = DeviceController.getInstance();

    private static CheckBox box(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    @Test
    public void tickingVolumeUpBlocksItAndANewScreenShowsItTicked() {
        // Enabling volume up first makes the new screen show its box unticked.
        DeviceController.setHardwareKeysEnabled(true, KeyEvent.KEYCODE_VOLUME_UP, context);
        HwSettingsActivity screen = Robolectric.buildActivity(HwSettingsActivity.class).setup().get();
        CheckBox volUp = box(screen, R.id.checkboxEnableDisableVolUp);
        assertFalse(volUp.isChecked());

        // The click both blocks the key and is kept, so a second, fresh screen reads it back as
        // ticked.
        volUp.performClick();

        assertFalse(controller.checkPermission(KeyEvent.KEYCODE_VOLUME_UP, context));
        HwSettingsActivity again = Robolectric.buildActivity(HwSettingsActivity.class).setup().get();
        assertTrue(box(again, R.id.checkboxEnableDisableVolUp).isChecked());
    }

    @Test
    public void tickingBackInManualDisableBlocksTheBackKey() {
        // Passing true for a list holding only the back key leaves it usable, so the box starts
        // unticked.
        controller.processIdList(Collections.singletonList(KeyEvent.KEYCODE_BACK), true, context);
        ManualDisableActivity screen = Robolectric.buildActivity(ManualDisableActivity.class).setup().get();
        CheckBox back = box(screen, R.id.checkboxEnableBackButton);
        assertFalse(back.isChecked());

        back.performClick();

        assertFalse(controller.checkPermission(KeyEvent.KEYCODE_BACK, context));
    }

    @Test
    public void sVoiceShowsNoLicenceAndGearVrIsDisabledWhileNotBlocked() {
        HwSettingsActivity screen = Robolectric.buildActivity(HwSettingsActivity.class).setup().get();

        // Without any setup the S Voice box reads as ticked and the Gear VR box cannot be changed.
        assertTrue(box(screen, R.id.checkboxSVoice).isChecked());
        assertFalse(box(screen, R.id.checkboxEnableGearVR).isEnabled());
    }

    @Test
    public void isAppEnabledIsFalseForADisabledOrMissingPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.disabled";
        // The package has no ApplicationInfo set and still reports enabled until its setting is
        // changed.
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(controller.isAppEnabled("com.example.disabled", context));

        context.getPackageManager().setApplicationEnabledSetting("com.example.disabled",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        assertFalse(controller.isAppEnabled("com.example.disabled", context));
        // A package that was never installed gives false rather than an error.
        assertFalse(controller.isAppEnabled("com.example.missing", context));
    }
}
