/*
 * Robolectric tests for the launch PIN prompt, the app list with its search and detail intent, the
 * import result toast, the root-mode disable checkbox and the not-rooted error dialog. Before each
 * test, installApps puts two labelled packages into the shadow package manager, so every list
 * starts with at least those rows. setRooted writes the two root preferences before a screen is
 * built; the tests show that a false value hides the row checkboxes and a true value lets them
 * disable packages. Work that finishes later is waited for with await, which keeps running the
 * main looper.
 */
package com.sybebex.pmanagerinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.sybebex.pmanagerinfo.errordialog.ErrorNotRootedActivity;
import com.sybebex.pmanagerinfo.utils.DeviceInfo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        // The label "Alpha Maps" and the package "com.example.maps" are what the search and detail
        // assertions below match on.
        install("com.example.maps", "Alpha Maps");
        install("com.example.mail", "Beta Mail");
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // This exact path comes back later as the "sourcedir" extra of the detail intent.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void setRooted(boolean rooted) {
        // commit() writes synchronously, so both flags are in place before the next activity is
        // built; ROOT_CHECKED is set together with the result.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("ROOT_CHECKED", true).putBoolean("IS_DEVICE_ROOTED", rooted).commit();
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 seconds, running queued main-thread
     * messages after each sleep so posted results can land; the final assert fails the test if the
     * condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks only at children the ListView has laid out, so the wanted row must be on screen; it
     * compares the text of the app_paackage view and throws when no row matches.
     */
    private static View row(ListView list, String pkg) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (pkg.equals(((TextView) row.findViewById(R.id.app_paackage)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + pkg);
    }

    private Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so each call yields the next one, or null
        // when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherSkipsPromptWithoutPin() {
        // With no "kiosk_pin" stored, the prompt starts the list at once and finishes itself.
        Activity prompt = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(AllAppsActivity.class.getName(), nextStarted(prompt).getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void storedPinMustBeEntered() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("kiosk_pin", "1234").commit();
        PasswordActivity prompt = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertNull(nextStarted(prompt));

        EditText field = prompt.findViewById(R.id.password);
        field.setText("4321");
        prompt.onClickOk(field);
        // A wrong PIN shows the wrong_password toast and starts nothing; only the matching "1234"
        // opens the list.
        assertEquals(context.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(prompt));

        field.setText("1234");
        prompt.onClickOk(field);
        assertEquals(AllAppsActivity.class.getName(), nextStarted(prompt).getComponent().getClassName());
    }

    @Test
    public void listsAppsSearchesAndOpensDetails() throws Exception {
        setRooted(false);
        AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_list);
        shadowOf(Looper.getMainLooper()).idle();
        View maps = row(list, "com.example.maps");
        row(list, "com.example.mail");
        // Not rooted, so the disable checkbox on a row is GONE.
        assertEquals(View.GONE, maps.findViewById(R.id.checkBox).getVisibility());

        ((EditText) activity.findViewById(R.id.search_apps)).setText("MAPS");
        // The filter result arrives later, hence the polling instead of a direct check.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("com.example.maps", ((ApplicationInfo) list.getAdapter().getItem(0)).packageName);

        shadowOf(list).performItemClick(0);
        Intent dialog = nextStarted(activity);
        assertEquals("com.example.maps", dialog.getStringExtra("packagename"));
        assertEquals("Alpha Maps", dialog.getStringExtra("name"));
        assertEquals("/data/app/com.example.maps/base.apk", dialog.getStringExtra("sourcedir"));
    }

    @Test
    public void importResultIsToasted() {
        AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_import);
        Intent started = nextStarted(activity);
        assertEquals("import", started.getStringExtra("importexport"));
        // Simulates the import screen returning OK with a count of 3 and a path, which the list
        // turns into the toast text checked next.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("totalpackage", 3).putExtra("path", "/sdcard/l.xml"));
        assertEquals("3 packages imported from /sdcard/l.xml", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rootToggleDisablesThroughPmButNeverThisApp() throws Exception {
        // The state file path comes from the PM_STATE_FILE environment variable; deleting it first
        // keeps an old file from satisfying the exists check below.
        Path state = Paths.get(System.getenv("PM_STATE_FILE"));
        Files.deleteIfExists(state);
        setRooted(true);
        AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_list);
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the row of this app's own package only toasts; the single line checked at the
        // end shows nothing was written for it.
        row(list, context.getPackageName()).findViewById(R.id.checkBox).performClick();
        assertTrue(ShadowToast.showedToast("You cannot disable me :)"));
        row(list, "com.example.maps").findViewById(R.id.checkBox).performClick();

        // The disable finishes in the background, so the test waits for the file to appear.
        await(() -> Files.exists(state));
        assertEquals("com.example.maps disabled", Files.readAllLines(state).get(0));
        assertEquals(1, Files.readAllLines(state).size());
    }

    @Test
    public void notRootedErrorShowsTitleAndMessage() {
        DeviceInfo.showNotRootedError(context, "su command missing", "Device is not rooted");
        // showNotRootedError starts its screen from the application context, so the intent is
        // taken from the application's shadow and then used to build the error activity, whose
        // AlertDialog carries the given title and message.
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        Robolectric.buildActivity(ErrorNotRootedActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("su command missing", shadowOf(dialog).getTitle().toString());
        assertEquals("Device is not rooted", shadowOf(dialog).getMessage().toString());
    }
}
