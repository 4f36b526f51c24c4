/*
 * Tests the package detail dialog, the signature filter on the app list, the two don't-ask-again
 * dialogs and PackageDetailsActivity. install adds a package with version "1.2", one camera
 * permission and a signature built from the given key, and with launcher true also registers a
 * MAIN/LAUNCHER activity for it. start opens a screen with the "packagename", "name" and
 * "sourcedir" extras the app list sends. Several tests follow a click through to a preference, a
 * dialog or a scheduled task on the main looper.
 */
package com.sybebex.pmanagerinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import android.graphics.Color;
import android.os.Looper;
import android.widget.*;
import com.sybebex.pmanagerinfo.activity.DontAskAgainActivity;
import com.sybebex.pmanagerinfo.activity.PackageDetailDialogActivity;
import com.sybebex.pmanagerinfo.app.AppController;
import com.sybebex.pmanagerinfo.data.PackageDescriptions;
import com.sybebex.pmanagerinfo.utils.AppPackageInfo;
import com.sybebex.pmanagerinfo.utils.DeviceInfo;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private void install(String pkg, String dir, String key, boolean launcher) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2";
        info.requestedPermissions = new String[] {"android.permission.CAMERA"};
        // Packages given the same key string share a signature, which the filter test relies on.
        info.signatures = new Signature[] {new Signature(key)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = dir;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private <T extends Activity> T start(Class<T> screen, String pkg, String dir) {
        Intent intent = new Intent(ctx, screen).putExtra("packagename", pkg)
                .putExtra("name", "App").putExtra("sourcedir", dir);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogShowsPackageAndSharesDetails() throws Exception {
        install("com.example.user", "/data/app/user.apk", "0a0b", true);
        // The vendor package differs from the user one in its /vendor path and in having no
        // launcher entry; for it both buttons are disabled.
        install("com.example.vendor", "/vendor/app/v.apk", "0a0b", false);
        Activity dialog = start(PackageDetailDialogActivity.class, "com.example.user", "/data/app/user.apk");
        // The version text ends with a newline.
        assertEquals("1.2\n", text(dialog, R.id.app_details_version_name));
        assertEquals("/data/app/user.apk", text(dialog, R.id.app_details_package_path));
        assertEquals("android.permission.CAMERA", text(dialog, R.id.permission_list));
        assertTrue(dialog.findViewById(R.id.app_details_button_run).isEnabled());
        assertTrue(dialog.findViewById(R.id.app_details_button_uninstall).isEnabled());

        dialog.findViewById(R.id.app_details_button_share_details).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        // The share goes through a chooser, so the real share intent sits in its EXTRA_INTENT, and
        // its text equals AppPackageInfo's details.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new AppPackageInfo(ctx, "com.example.user").getDetails(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        Activity vendor = start(PackageDetailDialogActivity.class, "com.example.vendor", "/vendor/app/v.apk");
        assertFalse(vendor.findViewById(R.id.app_details_button_run).isEnabled());
        assertFalse(vendor.findViewById(R.id.app_details_button_uninstall).isEnabled());
    }

    @Test
    public void dialogClosesForMissingPackage() {
        // An unknown package makes the dialog finish at once.
        assertTrue(start(PackageDetailDialogActivity.class, "com.example.none", "/data/app/x.apk").isFinishing());
    }

    @Test
    public void signatureButtonFiltersAppList() throws Exception {
        install("com.example.a", "/data/app/a.apk", "0a0b", false);
        install("com.example.b", "/data/app/b.apk", "0a0b", false);
        // Packages a and b share key "0a0b" while c has "0c0d", so filtering on a's signature
        // should leave exactly a and b.
        install("com.example.c", "/data/app/c.apk", "0c0d", false);
        // With notshow_signature set, the signature click filters at once and no ask dialog
        // appears.
        AppController.putBooleanPreference(ctx, "notshow_signature", true);
        // The list is opened before the dialog, and it is this open list whose adapter is checked
        // after the click.
        AllAppsActivity list = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        Activity dialog = start(PackageDetailDialogActivity.class, "com.example.a", "/data/app/a.apk");
        dialog.findViewById(R.id.app_details_signature).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isFinishing());
        ListView apps = (ListView) list.findViewById(R.id.app_list);
        assertEquals(2, apps.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            String pkg = ((ApplicationInfo) apps.getAdapter().getItem(i)).packageName;
            assertTrue(pkg.equals("com.example.a") || pkg.equals("com.example.b"));
        }
    }

    @Test
    public void askDialogStoresSkip() throws Exception {
        install("com.example.a", "/data/app/a.apk", "0a0b", false);
        Activity dialog = start(PackageDetailDialogActivity.class, "com.example.a", "/data/app/a.apk");
        // With no skip preference stored, the click opens the ask dialog; ticking skip and
        // confirming saves notshow_signature and closes the detail dialog.
        dialog.findViewById(R.id.app_details_signature).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.checkbox_skip)).setChecked(true);
        ask.findViewById(R.id.button_dontask).performClick();

        assertTrue(AppController.getBooleanPreference(ctx, "notshow_signature"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void detailsScreenShowsDescriptionAndTogglesWidget() throws Exception {
        install("com.android.settings", "/system/app/Settings.apk", "0a0b", false);
        Activity details = start(PackageDetailsActivity.class, "com.android.settings", "/system/app/Settings.apk");
        // The shown description is the one PackageDescriptions holds for com.android.settings.
        assertEquals(PackageDescriptions.getDescription("com.android.settings"),
                text(details, R.id.textView_more_details));
        assertEquals(Color.BLUE, ((TextView) details.findViewById(R.id.text_packagename)).getCurrentTextColor());

        CheckBox widget = (CheckBox) details.findViewById(R.id.checkBox_widget);
        widget.setPressed(true);
        // Each click flips whether the package is in the widget set: first added, then removed.
        widget.performClick();
        assertTrue(DeviceInfo.containsWidget(ctx, "com.android.settings"));
        widget.performClick();
        assertFalse(DeviceInfo.containsWidget(ctx, "com.android.settings"));
    }

    @Test
    public void detailsStopRefreshingWhenClosed() throws Exception {
        install("com.example.a", "/data/app/a.apk", "0a0b", false);
        Intent intent = new Intent(ctx, PackageDetailsActivity.class).putExtra("packagename", "com.example.a")
                .putExtra("name", "App").putExtra("sourcedir", "/data/app/a.apk");
        ActivityController<PackageDetailsActivity> screen =
                Robolectric.buildActivity(PackageDetailsActivity.class, intent).setup();
        // After 3 seconds a task is still scheduled, so the screen keeps queueing refreshes while
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once destroyed, 3 more seconds leave nothing scheduled, which getNextScheduledTaskTime
        // shows as ZERO.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void dontAskAgainShowsDialogUntilSkipChecked() {
        DontAskAgainActivity screen = Robolectric.buildActivity(DontAskAgainActivity.class).setup().get();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // skipCheckBox is read straight off the activity to tick skip before confirming.
        screen.skipCheckBox.setChecked(true);
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildActivity(DontAskAgainActivity.class).setup();
        // The second screen shows no new dialog, so the latest one is still the first.
        assertSame(ask, ShadowDialog.getLatestDialog());
    }
}
