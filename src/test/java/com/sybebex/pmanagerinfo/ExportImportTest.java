/*
 * Tests FileexplorerActivity in its export and import modes, the export result dialog and the
 * FileChooser browse flow. start builds the explorer with the "importexport" extra and types the
 * target path into editText, the field the export/import button works from. Package lists are
 * written and read with the Simple XML Persister as PackageNameList, the same format the screen
 * uses. Export runs through an AsyncTask; overriding its executor with Runnable::run makes the
 * background part run at once, and idling the main looper then delivers the result step.
 */
package com.sybebex.pmanagerinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.sybebex.pmanagerinfo.fileexplorer.ExportResultDialogActivity;
import com.sybebex.pmanagerinfo.fileexplorer.FileChooser;
import com.sybebex.pmanagerinfo.fileexplorer.FileItemAdapter;
import com.sybebex.pmanagerinfo.fileexplorer.FileexplorerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private FileexplorerActivity start(String mode, String path) {
        Intent intent = new Intent(context, FileexplorerActivity.class).putExtra("importexport", mode);
        FileexplorerActivity activity = Robolectric.buildActivity(FileexplorerActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.editText)).setText(path);
        return activity;
    }

    @Test
    public void exportWritesDisabledPackagesAndOpensResultDialog() throws Exception {
        PackageManager pm = context.getPackageManager();
        // Three packages, two turned off in different ways, one left on.
        for (String name : new String[] {"com.a.off", "com.b.on", "com.c.off"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(pm).installPackage(info);
        }
        pm.setApplicationEnabledSetting("com.a.off", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // COMPONENT_ENABLED_STATE_DISABLED_USER also counts, since com.c.off appears in the export
        // along with com.a.off while com.b.on does not.
        pm.setApplicationEnabledSetting("com.c.off", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        File file = new File(context.getExternalFilesDir(null), "out.xml");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        FileexplorerActivity activity = start("export", file.getPath());
        activity.findViewById(R.id.button_export_import).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sorted before comparing because the test does not depend on the written order.
        List<String> names = new ArrayList<>(new Persister().read(PackageNameList.class, file).getPackageNames());
        Collections.sort(names);
        assertEquals(Arrays.asList("com.a.off", "com.c.off"), names);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportResultDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The count travels as the string "2", not an int.
        assertEquals("2", dialog.getStringExtra("totalPackages"));

        Activity result = Robolectric.buildActivity(ExportResultDialogActivity.class, dialog).setup().get();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // For 2 packages the dialog reads "2 Packages exported to " followed by the file path.
        assertEquals("2 Packages exported to " + file.getPath(),
                ((TextView) shown.findViewById(R.id.TextView_error_msg)).getText().toString());
        shown.findViewById(R.id.button_feedback).performClick();
        // The feedback button opens the store page for this app's own package id.
        assertEquals("market://details?id=com.sybebex.pmanagerinfo",
                shadowOf(result).getNextStartedActivity().getDataString());
    }

    @Test
    public void importOpensAppDetailsForEachListedPackage() throws Exception {
        PackageNameList list = new PackageNameList();
        // The blank middle entry is skipped: only two settings screens open, yet "totalpackage"
        // below is 3, the full list size including the blank.
        list.setPackageNames(new ArrayList<>(Arrays.asList("com.x.one", "", "com.x.two")));
        File file = new File(context.getExternalFilesDir(null), "in.xml");
        new Persister().write(list, file);

        FileexplorerActivity activity = start("import", file.getPath());
        activity.findViewById(R.id.button_export_import).performClick();

        // getNextStartedActivity gives the latest first
        for (String name : new String[] {"com.x.two", "com.x.one"}) {
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            assertEquals("package:" + name, details.getDataString());
        }
        // Null here proves exactly two screens were started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("totalpackage", 0));
        assertEquals(file.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void unreadableImportAndUnwritableExportAreReported() throws Exception {
        File notXml = new File(context.getExternalFilesDir(null), "notes.txt");
        java.nio.file.Files.write(notXml.toPath(), "not a list".getBytes());
        start("import", notXml.getPath()).findViewById(R.id.button_export_import).performClick();
        // A file that is not a package list gives the "Could not import" toast with its path.
        assertEquals("Could not import " + notXml.getPath(), ShadowToast.getTextOfLatestToast());

        // The "missing" folder does not exist, so writing fails, the failure toast names the path
        // and no result dialog starts.
        String missing = new File(context.getExternalFilesDir(null), "missing/out.xml").getPath();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FileexplorerActivity activity = start("export", missing);
        activity.findViewById(R.id.button_export_import).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not export to " + missing, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileChooserOpensTappedFolderAndReturnsTappedFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File sub = new File(root, "b");
        // Builds folders "A" and "b" and files "c.txt" and "B.txt"; the expected order "..", "A",
        // "b", "B.txt", "c.txt" shows ".." first and names sorted without regard to case.
        assertTrue(sub.mkdirs() && new File(root, "A").mkdirs());
        assertTrue(new File(root, "c.txt").createNewFile() && new File(root, "B.txt").createNewFile());
        assertTrue(new File(sub, "list.xml").createNewFile());

        FileexplorerActivity explorer = start("import", "");
        explorer.findViewById(R.id.button_browse).performClick();
        // The browse button starts the chooser for a result; its intent is fed into a real
        // FileChooser.
        Intent request = shadowOf(explorer).getNextStartedActivityForResult().intent;
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, request).setup().get();
        ListView lv = chooser.getListView();
        assertEquals(Arrays.asList("..", "A", "b", "B.txt", "c.txt"), names(lv));
        assertTrue(lv.getChildCount() > 0); // rows drawn with their icons

        // Position 2 is folder "b"; position 0 is "..", which returns to the root listing, then
        // "b" is opened again and position 1 picks list.xml.
        shadowOf(lv).performItemClick(2);
        shadowOf(lv).performItemClick(0);
        assertEquals(Arrays.asList("..", "A", "b", "B.txt", "c.txt"), names(lv));
        shadowOf(lv).performItemClick(2);
        assertEquals(Arrays.asList("..", "list.xml"), names(lv));
        shadowOf(lv).performItemClick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // The chooser returns the folder and the file name apart; the explorer joins them with "/"
        // into the path field.
        assertEquals(sub.getAbsolutePath(), result.getStringExtra("GetPath"));
        assertEquals("list.xml", result.getStringExtra("GetFileName"));
        shadowOf(explorer).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(sub.getAbsolutePath() + "/list.xml",
                ((TextView) explorer.findViewById(R.id.editText)).getText().toString());
    }

    private static List<String> names(ListView lv) {
        FileItemAdapter adapter = (FileItemAdapter) lv.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItemAt(i).getName());
        }
        return names;
    }
}
