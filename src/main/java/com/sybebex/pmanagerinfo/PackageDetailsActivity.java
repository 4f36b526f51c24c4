/*
 * Shows the details of a single package named by the extras "packagename", "name" and "sourcedir",
 * and offers actions on it. onCreate reads the extras, starts an asynchronous size query, wires
 * the widget checkbox and then calls refreshDetails, which fills every field from current system
 * state. A self-posting Runnable repeats refreshDetails until onDestroy removes it. The buttons
 * open the system settings page, a web search, the package's launcher activity or the uninstall
 * screen, or send a bloatware report to a background service.
 */
package com.sybebex.pmanagerinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybebex.pmanagerinfo.data.BloatwareChecker;
import com.sybebex.pmanagerinfo.data.PackageDescriptions;
import com.sybebex.pmanagerinfo.service.BloatwareToCloudIntentService;
import com.sybebex.pmanagerinfo.startup.DeviceController;
import com.sybebex.pmanagerinfo.utils.AppPackageInfo;
import com.sybebex.pmanagerinfo.utils.DeviceInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PackageDetailsActivity extends Activity {

	/**
	 * These stay empty strings until onCreate copies the extras into them.
	 */
	private String packageName = "";
	private String appName = "";
	private String sourceDir = "";

	private Context activityContext;
	private DeviceController deviceController;
	private TextView titleView;
	ImageView headerImage;

	/**
	 * Byte counts filled in by the package size callback; they stay 0 until it arrives, so the
	 * first refresh shows "0.00 KB".
	 */
	long dataSize, codeSize;
	PackageInfo packageInfo;
	CheckBox disableCheckBox ;

	private String formatDate(long datetime) {
		// Padded with spaces so it can be joined straight into the install and update text, e.g. "
		// (2020/01/31) ".
		SimpleDateFormat format = new SimpleDateFormat(" (yyyy/MM/dd) ");
		return format.format(new Date(datetime));
	}
	
	/**
	 * Recomputes every field on each call, so it is safe to run repeatedly from the refresh loop.
	 */
	private void refreshDetails() {
		
		boolean isBloatware = BloatwareChecker.isBloatware(packageName);
		Button  reportBloatware = (Button) findViewById( R.id.bloatwarepkg );
				
		// The title takes magenta for bloatware, blue for other system apps and teal for the rest,
		// the same order getNameColor uses in the list.
		if(isBloatware){
			titleView.setTextColor(Color.MAGENTA);
			reportBloatware.setText(R.string.package_details_report_bloatware );
		}
		else {
			if(sourceDir.contains("/system/")){
				titleView.setTextColor(Color.BLUE);
			}
			else{
				titleView.setTextColor( Color.parseColor("#00bfa5") );
			}
			reportBloatware.setText(R.string.package_details_report_not_bloatware );
		}

		TextView packageNameView = (TextView) findViewById(R.id.text_packagename);
		packageNameView.setText(packageName);
		if (deviceController.isAppEnabled(packageName, activityContext)) {
			packageNameView.setTextColor(Color.BLUE);
		} else {
			packageNameView.setTextColor(Color.RED);
		}

		PackageInfo pInfo;
		// A lookup failure leaves the version text as it was.
		try {
			pInfo = getPackageManager().getPackageInfo(packageName, 0);
			TextView tview = (TextView) findViewById(R.id.text_version_name);
			tview.setText(pInfo.versionName + "\n(" + pInfo.versionCode + ")");
		} catch (Exception e) {
		}

		TextView tview = (TextView) findViewById(R.id.text_appcosesize);
		// Bytes are shown as KB with two decimals: 2048000 bytes gives "2000.00 KB".
		tview.setText(String.format("%.2f", codeSize / 1024.0)+ " KB");

		tview = (TextView) findViewById(R.id.text_packagepath);
		tview.setText(sourceDir);

		tview = (TextView) findViewById(R.id.text_google_it);
		tview.setTextColor(Color.parseColor("#004d40"));
		tview.setText(R.string.package_details_google_it);

		tview = (TextView) findViewById(R.id.text_ramusage);
		int memory = getRunningMemory(packageName);
		// PSS is in KB, so 3000 KB shows as "2.9 MB". When the app is not running, the -1 counts
		// as 0, so it shows "0.0 MB".
		tview.setText(String.format("%.1f", Math.max(memory, 0) / 1024.0) + " MB");

		tview = (TextView) findViewById(R.id.text_apprunning);

		if (memory >= 0) {
			tview.setText(R.string.package_details_yes);
		} else {
			tview.setText(R.string.package_details_no);
		}

		tview = (TextView) findViewById(R.id.text_datasize);
		tview.setText(String.format("%.2f", dataSize / 1024.0) + " KB");

		// The checkbox mirrors DeviceInfo's widget set on every refresh; its listener ignores
		// these programmatic changes because they are not presses.
		if (DeviceInfo.containsWidget(this, packageName)) {
			disableCheckBox.setChecked(true);
		} else {
			disableCheckBox.setChecked(false);
		}

		// An app counts as a system app when its sourceDir contains "/system/"; only other apps
		// get the uninstall button enabled.
		boolean systemApp = true;
		if (!sourceDir.contains("/system/")) {
			systemApp = false;
		}

		tview = (TextView) findViewById(R.id.textView_more_details);
		if( systemApp ) {
		  tview.setText(PackageDescriptions.getDescription(packageName));
		  tview.setTextColor(Color.parseColor("#ff9800"));
		}
		else {
		  tview.setText("More info :- this package is safe to disable");
		  tview.setTextColor( Color.parseColor("#1b5e20"));
		}
		
		if (packageInfo != null) {
			tview = (TextView) findViewById(R.id.text_installedon);
			tview.setText( formatDate(packageInfo.firstInstallTime) 
					 + "\n Updated on "+formatDate(packageInfo.lastUpdateTime));
		}
		
		Button button = (Button) findViewById(R.id.uninstallapp);
		if( !systemApp ) {
			button.setEnabled( true);
		}
		else {
			button.setEnabled( false);
		}
		
		button = (Button) findViewById(R.id.runapp);
		// The run button is enabled only when the package has a launcher activity.
		if( !getLaunchClassName().isEmpty()) {
			button.setEnabled( true);
		}
		else {
			button.setEnabled( false);
		}
		
		getRunningMemory(packageName);
		
	}
	
	/**
	 * Returns "" when the package has no launch intent or that intent names no component.
	 */
	private String getLaunchClassName() {
		PackageManager manager = getPackageManager();
		String className     = "";
		
		Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
		if(launchIntent != null && launchIntent.getComponent() != null ) {
			className = launchIntent.getComponent().getClassName();
		}
		
		return className;
	}

	/**
	 * Requests the code and data size of the package through the hidden
	 * getPackageSizeInfo API and shows them when the result arrives.
	 */
	void loadPackageSize(String pkgName) {

		// getPackageSizeInfo is looked up by reflection; if it is missing or fails, the stack
		// trace is printed and both sizes keep their old values.
		PackageManager pm = getPackageManager();

		try {
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class, IPackageStatsObserver.class);

			if (getPackageSizeInfo != null) {

				getPackageSizeInfo.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats pStats,
							boolean succeeded) {

						// The observer can be called on a binder thread, so the views are updated on
						// the UI thread. The catch swallows any exception from those updates.
						codeSize = pStats.codeSize;
						dataSize = pStats.dataSize;

						runOnUiThread(new Runnable() {
							public void run() {
								try {
									TextView tview = (TextView) findViewById(R.id.text_appcosesize);
									tview.setText(String.format("%.2f", codeSize / 1024.0) + " KB");

									tview = (TextView) findViewById(R.id.text_datasize);
									tview.setText(String.format("%.2f", dataSize / 1024.0)+ " KB");
								} catch (Exception e) {
								}
							}
						});
					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method will give current memory taken by an application
	 * (total PSS), or -1 when it is not running.
	 */
	int getRunningMemory(String package_name) {

		// Only a process whose name equals the package name exactly is measured, so a process
		// named "<package>:<suffix>" is not counted.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		try {
			for (ActivityManager.RunningAppProcessInfo runningProcess : manager
					.getRunningAppProcesses()) {
				if (runningProcess.processName.contentEquals(package_name)) {

					android.os.Debug.MemoryInfo meminfo[] = manager
							.getProcessMemoryInfo(new int[] { runningProcess.pid });
					// Reports the PSS of the first matching process; errors in the lookup also end
					// up as -1.
					return meminfo[0].getTotalPss();
				}
			}

		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * This method will take back to settings page, where we can Manually
	 * clear the data stored by application
	 */
	public void onClickClearData(View v) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + packageName));
		startActivity(intent);
	}
	
	public void onClickCloseDiolog(View v) {
		finish();
	}
	
	/**
	 * Opens the same app settings page as onClickClearData; disabling itself is done there by the
	 * user.
	 */
	public void onClickDisablePackage(View view) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + packageName));
		startActivity(intent);
	}
	
	public void onClickGoogleIt(View view) {
		try {
			// Wrapped in try because starting the activity throws when nothing handles a web
			// search.
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, "What is " + appName +" "
			 +packageName+" Android");
 			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	public void onClickReportBloatware(View view) {
		// getPackageName() here is this app's own package, so the reported version is this app's
		// version, sent along with the package being reported.
		PackageInfo pInfo = null;
		try {
			pInfo = activityContext.getPackageManager().getPackageInfo(
					getPackageName(), 0);
		} catch (Exception e) {
		}

		String code = pInfo.versionName;
		
		Intent intent = new Intent(activityContext, BloatwareToCloudIntentService.class);
		intent.putExtra( "packagename", packageName );
		intent.putExtra( "code", code);
		startService(intent);
		
		Toast.makeText(activityContext,
				R.string.package_details_thanks_for_reporting,
				Toast.LENGTH_LONG).show();
	}

	public void onClickRunApp(View v) {

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Builds an explicit component from getLaunchClassName; NEW_TASK starts the target in its
		// own task.
		launchIntent.setComponent(new ComponentName( packageName, getLaunchClassName()));
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launchIntent);
		
	}
	
	public void onClickUninstall(View v) {
		// Hands the uninstall to the system's confirmation screen with request code 1001.
		Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", packageName, null));
		startActivityForResult(uninstallIntent, 1001);				
	}
	
	final Handler handler = new Handler();
	// Refreshes the details every two seconds
	private final Runnable refreshTask = new Runnable() {
		  public void run() {
			  refreshDetails();
		    // The first run is posted one second after onCreate and each run schedules the next
		    // one 2000 ms later.
		    handler.postDelayed(refreshTask, 2000);
		  }
		};

	@Override
	protected void onDestroy() {
		// Stops the self-posting refresh, so the closed screen is not kept alive and redrawn.
		handler.removeCallbacks(refreshTask);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_package_details);

		activityContext = this;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		final Bundle extras = getIntent().getExtras();

		titleView = (TextView) findViewById(R.id.title);
		headerImage = (ImageView) findViewById(R.id.header);

		// Without extras there is no package to show, so the screen closes.
		if (extras == null) {
			finish();
		} else {
			packageName = extras.getString("packagename");
			appName = extras.getString("name");
			sourceDir = extras.getString("sourcedir");

			titleView.setText(appName);
			try {
				Drawable icon = getPackageManager().getApplicationIcon(packageName);
				headerImage.setImageDrawable(icon);
				packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			} catch (Exception e) {
			}

			// If AppPackageInfo cannot be built for the package, the screen closes before any
			// listener or refresh is set up.
			try {
				new AppPackageInfo(this, packageName);
			} catch (Exception e) {
				finish();
				return;
			}

			loadPackageSize(packageName);
			
			disableCheckBox = (CheckBox) findViewById(R.id.checkBox_widget) ;
			disableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// isPressed is only true for a change made by a touch, so the setChecked calls
					// in refreshDetails do not add or remove widgets.
					if (disableCheckBox.isPressed()) {
						if( isChecked ) {
						  DeviceInfo.addWidget(activityContext, packageName);
						}
						else {
						  DeviceInfo.removeWidget(activityContext, packageName);
						}
					}
					
				}
			});
			
			
			// This is assigned before refreshDetails, which calls deviceController.isAppEnabled.
			deviceController = DeviceController.getInstance();
			
			handler.postDelayed(refreshTask, 1000);
			
			refreshDetails();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
