/*
 * Detail screen for one installed package, named by the intent extras "packagename", "name" and
 * "sourcedir". onCreate reads the extras and builds an AppPackageInfo, finishing if there are no
 * extras or the build throws. It then starts a size lookup through reflection, wires the action
 * buttons and calls populateDetails to fill the text views. The listeners read the fields set in
 * onCreate when clicked. The signature button first shows a don't-ask-again dialog tied to the
 * boolean preference "notshow_signature", then broadcasts the signature locally and closes the
 * screen.
 */
package com.sybebex.pmanagerinfo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sybebex.pmanagerinfo.R;
import com.sybebex.pmanagerinfo.app.AppController;
import com.sybebex.pmanagerinfo.service.BloatwareToCloudIntentService;
import com.sybebex.pmanagerinfo.startup.DeviceController;
import com.sybebex.pmanagerinfo.utils.AppPackageInfo;

import java.lang.reflect.Method;

public class PackageDetailDialogActivity extends Activity {
    /**
     * The default holds only until onCreate reads the "packagename" extra. Every listener reads
     * this field at click time.
     */
    private String packageName = "com.google.android.youtube";
    private String appName = "";
    /**
     * APK path from the "sourcedir" extra. With the empty default, neither "/system/" nor
     * "/vendor/" matches, so the package counts as a user app.
     */
    private String sourceDir = "";
    private Context context;
    /**
     * codeSize and dataSize are written by the size callback and stay 0 until it runs, so the
     * first populateDetails pass may show "0.00 KB".
     */
    private long codeSize;
    private long dataSize;
    /**
     * Stays null when there are no extras, which makes populateDetails do nothing and makes the
     * share action throw inside its own catch.
     */
    private AppPackageInfo packageInfo = null;
    /**
     * The run and uninstall buttons are assigned in onCreate before populateDetails, which enables
     * or disables them.
     */
    private Button runButton;
    private Button uninstallButton;


    private FirebaseAnalytics analytics;

    /**
     * Hands the package to DeviceController.openAppDetails. Any exception is swallowed, so a
     * failure leaves the screen unchanged.
     */
    private final OnClickListener disableListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DeviceController.openAppDetails(packageName, context);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Builds a web search query. For example, app name "Notes" and package "com.example.notes"
     * give "What is Notes com.example.notes Android". If nothing handles ACTION_WEB_SEARCH,
     * startActivity throws and the click does nothing.
     */
    private final OnClickListener googleItListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, "What is " + appName + " " + packageName + " Android");
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Starts an explicit launcher intent for the package's launch class in a new task. If
     * getLaunchClassName returns "", the start fails silently, but populateDetails already
     * disables the button in that case.
     */
    private final OnClickListener runListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(packageName, getLaunchClassName()))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            } catch (Exception e) {

            }
        }
    };

    /**
     * finish() runs only if uninstallPackage returns without throwing.
     */
    private final OnClickListener uninstallListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                DeviceController.uninstallPackage(packageName, false, context);
                finish();
            } catch (Exception e) {
            }
        }
    };


    /**
     * Shares the text of packageInfo.getDetails() through a chooser. A null packageInfo throws
     * here and is swallowed.
     */
    private final OnClickListener shareListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Package Details");
                shareIntent.putExtra(Intent.EXTRA_TEXT, packageInfo.getDetails().toString());

                startActivity(Intent.createChooser(shareIntent, "Share package info"));
            } catch (Exception e) {
            }
        }
    };

    /**
     * The analytics event is logged before anything else, so it is recorded even if the report is
     * not sent. The version name comes from getPackageName(), this app's own package, not the
     * inspected one, and is sent as "code".
     */
    private final OnClickListener reportListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            logBloatwareEvent(packageName);

            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (Exception e) {

            }
            // If the lookup failed, the service is not started and no toast appears.
            if (packageInfo == null) {
                return;
            }
            String code = packageInfo.versionName;

            Intent packageDetail = new Intent(context, BloatwareToCloudIntentService.class);
            packageDetail.putExtra("packagename", packageName);
            packageDetail.putExtra("code", code);

            startService(packageDetail);


            Toast.makeText(context, R.string.package_details_thanks_for_reporting,
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * When the preference is already true, the dialog is skipped and the signature is shared at
     * once.
     */
    private final OnClickListener signatureListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AppController.getBooleanPreference(context, "notshow_signature")) {
                shareSignature();
                return;
            }
            showAskDialog("List apps, sharing signature of this app (i.e. List of apps signed with same key)", "notshow_signature");

        }
    };


    /**
     * getPackageSizeInfo is not public API, so it is looked up by reflection. If it is missing,
     * getMethod throws, the stack trace is printed and the sizes stay 0. On success the result
     * arrives later through the observer stub.
     */
    private void loadPackageSize(String packageName) {
        PackageManager packageManager = getPackageManager();

        try {
            Method mGetPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            if (mGetPackageSizeInfo != null) {
                mGetPackageSizeInfo.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(final PackageStats stats, boolean succeeded)

                    {
                        codeSize = stats.codeSize;
                        dataSize = stats.dataSize;
                        // Sizes are bytes shown as kilobytes with two decimals, e.g. 2048 bytes
                        // becomes "2.00 KB". The callback may come on a binder thread, so the
                        // views are updated on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ((TextView) findViewById(R.id.apk_size)).setText(String.format("%.2f", codeSize / 1024.0) + " KB");
                                    ((TextView) findViewById(R.id.text_datasize)).setText(String.format("%.2f", dataSize / 1024.0) + " KB");

                                } catch (Exception ex) {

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
     * Works only when packageInfo is set. Everything is in one try, so an exception partway leaves
     * later views and both button states unset. Component lists are rendered as HTML through
     * toSpanned, while the shared and extra libraries are joined as plain strings.
     */
    private void populateDetails() {

        try {
            if (packageInfo != null) {
                ((TextView) findViewById(R.id.apk_size)).setText(String.format("%.2f", codeSize / 1024.0) + " KB");
                ((TextView) findViewById(R.id.text_datasize)).setText(String.format("%.2f", dataSize / 1024.0) + " KB");
                ((TextView) findViewById(R.id.app_details_installedon)).setText(packageInfo.getInstalledOn());
                ((TextView) findViewById(R.id.app_details_updatedon)).setText(packageInfo.getUpdatedOn());
                ((TextView) findViewById(R.id.app_details_version_name)).setText(packageInfo.getVersionName() + "\n");
                ((TextView) findViewById(R.id.app_details_version_code)).setText("" + packageInfo.getVersionCode());
                ((TextView) findViewById(R.id.app_details_targetsdk)).setText("" + packageInfo.getTargetSdk());
                ((TextView) findViewById(R.id.app_details_playstore_app)).setText("" + packageInfo.isPlayStoreApp());
                ((TextView) findViewById(R.id.app_details_package)).setText(packageInfo.getPackageName());
                ((TextView) findViewById(R.id.app_details_package_path)).setText(packageInfo.getPackagePath());

                TextView textView = (TextView) findViewById(R.id.permission_list);

                textView.setText(toSpanned(packageInfo.getPermissions()));

                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the permissions screen without extras.
                        startActivity(new Intent(context, PermissionDetailsActivity.class));
                    }
                });

                ((TextView) findViewById(R.id.activity_list)).setText(toSpanned(packageInfo.getActivities()));
                ((TextView) findViewById(R.id.serverce_list)).setText(toSpanned(packageInfo.getServices()));
                ((TextView) findViewById(R.id.recever_list)).setText(toSpanned(packageInfo.getReceivers()));
                ((TextView) findViewById(R.id.shared_libraries_list)).setText(packageInfo.getSharedLibraries() + packageInfo.getExtraLibraries());
                ((TextView) findViewById(R.id.shared_content_provider_list)).setText(toSpanned(
                        packageInfo.getProviders()));
                ((TextView) findViewById(R.id.application_certificate)).setText(toSpanned(packageInfo.getSignature())
                        + "\n"
                );

                // Run is enabled only when the package has a resolvable launcher activity.
                if (!getLaunchClassName().isEmpty()) {
                    runButton.setEnabled(true);
                } else {
                    runButton.setEnabled(false);
                }

                // For example, "/data/app/com.example-1/base.apk" counts as a user app and can be
                // uninstalled, while "/system/app/Foo/Foo.apk" does not.
                boolean isUserApp =
                        !sourceDir.contains("/system/") && !sourceDir.contains("/vendor/");

                if (isUserApp) {
                    uninstallButton.setEnabled(true);
                } else {
                    uninstallButton.setEnabled(false);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * logXRayEvent and logBloatwareEvent both send a SELECT_CONTENT event tagged with their own
     * item id and the content type "PDP Info".
     */
    private void logXRayEvent(String name) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Package X-Ray");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PDP Info");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Returns "" instead of null when there is no launch intent, so callers can call isEmpty()
     * directly.
     */
    private String getLaunchClassName() {
        PackageManager pm = getPackageManager();

        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null && launchIntent.getComponent() != null) {
            return launchIntent.getComponent().getClassName();
        }

        return "";
    }

    private void logBloatwareEvent(String name) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Bloatware");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PDP Info");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * On Android N and later it uses FROM_HTML_MODE_LEGACY; older releases only have the
     * one-argument fromHtml.
     */
    @SuppressWarnings("deprecation")
    private static Spanned toSpanned(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(value);
        }
    }

    /**
     * The "com.filter.signature" broadcast goes only to receivers registered with
     * LocalBroadcastManager in this app's process. The screen then closes.
     */
    void shareSignature() {

        Intent intent = new Intent("com.filter.signature");
        intent.putExtra("signature", packageInfo.getSignature());

        // send local broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        finish();
    }

    /**
     * Reuses the activity_dont_ask_again layout in a plain Dialog and expects
     * textView_ask_message, button_dontask and checkbox_skip in it. Only the accept button is
     * wired, so closing the dialog any other way stores nothing.
     */
    void showAskDialog(String message, final String key) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dont_ask_again);

        TextView textMessage = (TextView) dialog.findViewById(R.id.textView_ask_message);

        textMessage.setText(message);

        Button acceptButton = (Button) dialog.findViewById(R.id.button_dontask);

        acceptButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox can still be read after dismiss. Its state is stored under key, so
                // a ticked box makes later signature clicks skip this dialog.
                dialog.dismiss();
                CheckBox skipCheckBox = (CheckBox) dialog.findViewById(R.id.checkbox_skip);
                AppController.putBooleanPreference(context, key,
                        skipCheckBox.isChecked());

                // Only the signature key triggers sharing; other keys just store the preference.
                if (key.contentEquals("notshow_signature")) {
                    shareSignature();
                }
            }
        });


        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView. setFeatureInt below then
        // inflates window_title, which holds the R.id.title view.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_package_detail_dialog);

        // Stored for the listeners and the dialog, which need a Context outside the activity's own
        // methods.
        context = this;

        analytics = FirebaseAnalytics.getInstance(this);

        this.getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        TextView textView = (TextView) findViewById(R.id.title);


        ImageView imageView = (ImageView) findViewById(R.id.header);

        // Catches Throwable, so any failure leaves a partly built screen without a message.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                packageName = extras.getString("packagename");
                appName = extras.getString("name");

                textView.setText(appName);

                sourceDir = extras.getString("sourcedir");

                try {
                    Drawable drawable = getPackageManager().getApplicationIcon(packageName);
                    imageView.setImageDrawable(drawable);
                } catch (Exception ex) {

                }

                // If AppPackageInfo cannot be built, the screen closes before any button is wired.
                try {
                    // Get information about the package.
                    packageInfo = new AppPackageInfo(this, packageName);
                } catch (Exception e) {

                    finish();
                    return;
                }

                // Runs asynchronously, so populateDetails at 702 usually runs first and the size
                // views are overwritten when the callback arrives.
                loadPackageSize(packageName);

                Button disableButton = (Button) findViewById(R.id.app_details_button_disable);
                disableButton.setOnClickListener(disableListener);

                Button googleItButton = (Button) findViewById(R.id.app_details_button_googleit);
                googleItButton.setOnClickListener(googleItListener);

                runButton = (Button) findViewById(R.id.app_details_button_run);
                runButton.setOnClickListener(runListener);

                uninstallButton = (Button) findViewById(R.id.app_details_button_uninstall);
                uninstallButton.setOnClickListener(uninstallListener);

                Button reportButton = (Button) findViewById(R.id.app_details_button_reportas);
                reportButton.setOnClickListener(reportListener);

                Button shareDetailsButton = (Button) findViewById(R.id.app_details_button_share_details);
                shareDetailsButton.setOnClickListener(shareListener);

                Button signatureButton = (Button) findViewById(R.id.app_details_signature);
                signatureButton.setOnClickListener(signatureListener);

                // Must come after runButton and uninstallButton are assigned, because it enables
                // or disables them.
                populateDetails();

                logXRayEvent("In Detail page");
            } else {
                // Without extras there is no package to show, so the screen closes.
                finish();
            }
        } catch (Throwable e) {
        }

    }
}
