/*
 * Full-screen settings screen whose checkboxes mirror and change device restrictions through
 * DeviceController. onCreate sets the layout, takes the DeviceController singleton and then calls
 * refreshCheckboxes to read the current state into the boxes. Each onClick handler takes the
 * clicked View and turns its checked state into a DeviceController call. Most handlers pass the
 * inverse of the box, so a ticked box means the key or feature is disabled; the status bar handler
 * passes the box unchanged.
 */
package com.sybebex.pmanagerinfo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.sybebex.pmanagerinfo.R;
import com.sybebex.pmanagerinfo.startup.DeviceController;

public class HwSettingsActivity extends Activity {

    DeviceController deviceController;
    final String vrServicePackage = "com.samsung.android.hmt.vrsvc";


    /**
     * All reads share one try block, so the first exception leaves the remaining boxes in their
     * layout defaults, with no message. A key box is ticked when checkPermission returns false for
     * that key code.
     */
    private void refreshCheckboxes(){

        try {
            ((CheckBox)findViewById(R.id.checkboxEnableStatusbar)).setChecked(deviceController.isSupportedDevice(this));
            ((CheckBox)findViewById(R.id.checkboxEnableDisableVolUp)).setChecked(!deviceController.checkPermission(KeyEvent.KEYCODE_VOLUME_UP, this));
            ((CheckBox)findViewById(R.id.checkboxEnableDisableVolDown)).setChecked(!deviceController.checkPermission(KeyEvent.KEYCODE_VOLUME_DOWN, this));
            ((CheckBox)findViewById(R.id.checkboxEnableBackButton)).setChecked(!deviceController.checkPermission(KeyEvent.KEYCODE_BACK,this));

            ((CheckBox)findViewById(R.id.checkboxFactoryReset)).setChecked(!deviceController.isKnoxSupported());
            ((CheckBox)findViewById(R.id.checkboxSVoice)).setChecked(!deviceController.isLicensed());

            ((CheckBox)findViewById(R.id.checkboxAppSwitch)).setChecked(!deviceController.checkPermission(KeyEvent.KEYCODE_APP_SWITCH,this));

            // When isPackageBlocked is false, the GearVR box is greyed out instead of set. When it
            // is true, the box is ticked if isAppEnabled returns false.
            if ( deviceController.isPackageBlocked(vrServicePackage) ){
                ((CheckBox)findViewById(R.id.checkboxEnableGearVR)).setChecked(!deviceController.isAppEnabled(vrServicePackage,this));
            }
            else
                findViewById(R.id.checkboxEnableGearVR).setEnabled(false);


        }  catch (Exception e) {
        }

    }


    public void onClickCloseButton(View v) {
        finish();
    }

    public void onClickDisableAppSwitch(View v){
        // A ticked box sends false for KEYCODE_APP_SWITCH.
        DeviceController.setHardwareKeysEnabled( ! ((CheckBox) v).isChecked() , KeyEvent.KEYCODE_APP_SWITCH, this);
    }

    public void onClickDisableFactoryReset(View v){
        DeviceController.setFactoryResetEnabled( ! ((CheckBox) v).isChecked(), this);
    }

    public void onClickDisableSVoice(View v){
        DeviceController.setSVoiceEnabled( ! ((CheckBox) v).isChecked() ,this);
   }


    public void onClickEnableBackButton(View v){
        DeviceController.setHardwareKeysEnabled(! ((CheckBox) v).isChecked(), KeyEvent.KEYCODE_BACK, this);
    }

    /**
     * Changes no state directly: a ticked box opens the app details screen and an unticked one
     * opens the app settings screen for the VR service package.
     */
    public void onClickEnableDisableGearVR(View v){
        if (((CheckBox)v).isChecked()){
            DeviceController.openAppDetails( vrServicePackage,this );
        }else{
            DeviceController.openAppSettings( vrServicePackage,this);
        }


    }

    /**
     * The value is passed straight through, so a ticked box asks DeviceController to hide the
     * status bar.
     */
    public void onClickEnableDisableStatusBar(View v) {
        boolean blockStatusBar = ( (CheckBox)v ).isChecked();
        deviceController.setStatusBarHidden(blockStatusBar, this);
    }

    public void onClickEnableDisableVolDown(View v) {
        DeviceController.setHardwareKeysEnabled(! ((CheckBox) v).isChecked(), KeyEvent.KEYCODE_VOLUME_DOWN, this);
    }

    public void onClickEnableDisableVolUp(View v){
        DeviceController.setHardwareKeysEnabled(! ((CheckBox) v).isChecked(), KeyEvent.KEYCODE_VOLUME_UP, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView at 172, because Android rejects
        // feature requests once content is added. FLAG_FULLSCREEN also hides the system status bar
        // for this window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_esdk_settings2);
        // deviceController must be set before refreshCheckboxes, which dereferences it.
        deviceController = DeviceController.getInstance();
        refreshCheckboxes();

    }



}
