/*
 * Imports or exports a list of disabled packages as an XML file, with the mode taken from an
 * "importexport" extra. The path comes from an edit field, filled from the saved "path" preference
 * or from a FileChooser result, and is saved back when the user confirms. Export runs in an
 * AsyncTask that gathers installed apps DeviceController reports as not enabled, writes them with
 * Simple XML and opens ExportResultDialogActivity. Import reads the same format and opens the
 * app-details screen for each listed package.
 */
package com.sybebex.pmanagerinfo.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybebex.pmanagerinfo.PackageNameList;
import com.sybebex.pmanagerinfo.R;
import com.sybebex.pmanagerinfo.app.AppController;
import com.sybebex.pmanagerinfo.startup.DeviceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FileexplorerActivity extends Activity {
	private EditText pathField;
	/**
	 * Set from the launching intent; stays null when the intent has no extras.
	 */
	private String importExportMode;
	private DeviceController deviceController;
	int importCount = 0;
	Context context;

	private void setupViews() {

		pathField = (EditText) findViewById(R.id.editText);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to /sdcard/disabledpackages.xml when no path was saved before.
		pathField.setText(prefs.getString("path", "/sdcard/disabledpackages.xml"));
		Button okButton = (Button) findViewById(R.id.button_export_import);
		TextView heading_textView = (TextView) findViewById(R.id.textview_heading);

		// Uses contains, so any mode string containing "import" counts as import and is checked
		// first; if neither word appears, the layout's own labels remain.
		if (importExportMode.contains("import")) {
			okButton.setText(R.string.file_import);
			heading_textView.setText(R.string.file_import_from);
		} else if (importExportMode.contains("export")) {
			okButton.setText(R.string.file_export);
			heading_textView.setText(R.string.file_export_to);
		}

	}

	/**
	 * Does nothing if the file does not exist, and tells the user when it cannot be read as a
	 * list. The "disable_tost" flag is set before any app details screen is opened.
	 */
	private void importPackages(String filename) {

		File file = new File(filename);

		if (file.exists()) {
			Serializer serializer = new Persister();
			AppController.putBooleanPreference(context, "disable_tost", true);
			try {
				PackageNameList packageList = serializer.read(PackageNameList.class, file);
				List<String> packages = packageList.getPackageNames();
				// size counts every entry, including null or empty names the loop skips; a list of
				// three with one empty name reports 3 but opens two screens.
				int size = packages.size();

				for (int i = 0; i < packages.size(); i++) {
					String packageName = packages.get(i);
					if (packageName != null && !packageName.isEmpty()) {
						// Each call opens another screen, so one is stacked per package.
						DeviceController.openAppDetails(packageName, this);
					}
				}
				Intent resultIntent = new Intent();
				resultIntent.putExtra("totalpackage", size);
				resultIntent.putExtra("path", filename);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.file_import_failed, filename), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void getfile(View view) {
		// Request code 1 is the one onActivityResult checks.
		startActivityForResult(new Intent(FileexplorerActivity.this, FileChooser.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The chooser returns a folder and a file name that are joined with "/", e.g. "/sdcard"
		// and "list.xml" give "/sdcard/list.xml".
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

			String name = data.getStringExtra("GetFileName");

			String path = data.getStringExtra("GetPath");
			String filepath = path + "/" + name;
			pathField.setText(filepath);

		}
	}

	public void onClickExport(View view) {

		String path = pathField.getText().toString();

		// toString never returns null, so only an empty field skips both the save and the action.
		if (path != null && !path.isEmpty()) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("path", path);

			// commit writes the path synchronously, so it is stored before the task or import
			// starts.
			editor.commit();
			try {
				String filename = path;
				// Export only starts the background task and returns, so the finish below runs
				// while the task is still working; import runs fully on the main thread first.
				if (importExportMode.contains("export"))
					new ExportPackagesTask().execute(filename);
				else if (importExportMode.contains("import"))
					importPackages(filename);
				finish();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fileexplorer);
		deviceController = DeviceController.getInstance();

		context = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			importExportMode = extras.getString("importexport");

		setupViews();
	}

	/**
	 * Runs the export off the main thread; onExportFinished reports a failed write.
	 */
	private class ExportPackagesTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Collects installed applications with a non-null name for which isAppEnabled returns
		 * false; flag 0 asks for no extra metadata.
		 */
		protected String doInBackground(String... values) {
			String filename = values[0];

			PackageManager pm = FileexplorerActivity.this.getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			List<String> pk = new ArrayList<String>();

			for (ApplicationInfo packageInfo : packages) {

				if (packageInfo.packageName != null && !deviceController.isAppEnabled(packageInfo.packageName, context)) {
					pk.add(packageInfo.packageName);
				}

			}

			final PackageNameList packageList = new PackageNameList();
			packageList.setPackageNames(pk);
			File file = new File(filename);

			Serializer serializer = new Persister();
			try {
				serializer.write(packageList, file);

				// Launched from the background thread only after the write succeeds; the count is
				// sent as text, e.g. 12 packages becomes "12".
				Intent dialogIntent = new Intent(context.getApplicationContext(), ExportResultDialogActivity.class);
				dialogIntent.putExtra("filename", filename);

				dialogIntent.putExtra("totalPackages", "" + pk.size());
				startActivity(dialogIntent);

			} catch (Exception e) {
				Log.d("PD", "error");
				// A failed write returns null, which onExportFinished reports.
				return null;
			}

			// Any non-null value means success, since onExportFinished only checks for null.
			return "Executed";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onProgressReport(values);
		}

		@Override
		protected void onPostExecute(String result) {
			onExportFinished(result);
		}

		protected void onProgressReport(Void... values) {

		}

		protected void onExportFinished(String result) {
			// Reads the path field when the task finishes, so the message shows the field's text
			// at that moment.
			if (result == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.file_export_failed,
						pathField.getText().toString()), Toast.LENGTH_LONG).show();
			}
		}

	}
}
