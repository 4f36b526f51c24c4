/*
 * Settings screen with the same checkboxes as HwSettingsActivity, shown with the default window
 * instead of full screen. onCreate sets the layout, takes the DeviceController singleton and then
 * fills the boxes through refreshCheckboxes. Several click handlers send lists of key codes to
 * processIdList instead of toggling one key at a time. Volume-down goes through
 * setHardwareKeysEnabled.
 */
package com.sybebex.pmanagerinfo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.sybebex.pmanagerinfo.R;
import com.sybebex.pmanagerinfo.startup.DeviceController;

import java.util.ArrayList;
import java.util.List;

public class ManualDisableActivity extends Activity {

    /**
     * Taken from DeviceController.getInstance() in onCreate; it is null until then.
     */
    DeviceController deviceController;
    final String vrServicePackage = "com.samsung.android.hmt.vrsvc";

    /**
     * One try block covers every box, so an exception stops the later boxes from being set. Here
     * the GearVR box is ticked when isAppEnabled returns true, not inverted.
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

            // If the package is not reported as blocked, the GearVR box is disabled and keeps its
            // layout state.
            if ( deviceController.isPackageBlocked(vrServicePackage) ){
                ((CheckBox)findViewById(R.id.checkboxEnableGearVR)).setChecked(deviceController.isAppEnabled(vrServicePackage,this));
            }
            else
                findViewById(R.id.checkboxEnableGearVR).setEnabled(false);


        }  catch (Exception e) {
        }

    }


    public void onClickCloseButton(View v) {
        finish();
    }

    /**
     * One call covers two key codes. For example, ticking the box sends [KEYCODE_MENU,
     * KEYCODE_APP_SWITCH] with false.
     */
    public void onClickDisableAppSwitch(View v){
        boolean enabled = ( (CheckBox) v).isChecked();
        List<Integer> list = new ArrayList<>();
        list.add(KeyEvent.KEYCODE_MENU);
        list.add(KeyEvent.KEYCODE_APP_SWITCH);
        deviceController.processIdList(list, !enabled, this);
    }

    public void onClickDisableFactoryReset(View v){
        DeviceController.setFactoryResetEnabled( ! ((CheckBox) v).isChecked(), this);
    }

    public void onClickDisableSVoice(View v){
        ( (CheckBox) v).isChecked();
    }

    /**
     * Sends a one-element list with KEYCODE_BACK and the inverse of the box.
     */
    public void onClickEnableBackButton(View v){
        boolean enabled = ( (CheckBox) v).isChecked();
        List<Integer> list = new ArrayList<>();
        list.add(KeyEvent.KEYCODE_BACK);
        deviceController.processIdList(list, !enabled, this);
    }

    /**
     * Either state opens the same app settings screen for the VR service package.
     */
    public void onClickEnableDisableGearVR(View v){
        if (((CheckBox)v).isChecked()){
            DeviceController.openAppSettings( vrServicePackage,this);
        }else{
            DeviceController.openAppSettings( vrServicePackage,this);
        }


    }

    /**
     * The checked state is passed unchanged, so a ticked box requests a hidden status bar.
     */
    public void onClickEnableDisableStatusBar(View v) {
        boolean blockStatusBar = ( (CheckBox)v ).isChecked();
        deviceController.setStatusBarHidden(blockStatusBar, this);
    }

    public void onClickEnableDisableVolDown(View v){
        boolean enabled = ( (CheckBox) v).isChecked();
        // This key goes through setHardwareKeysEnabled instead of processIdList.
        DeviceController.setHardwareKeysEnabled( ! enabled, KeyEvent.KEYCODE_VOLUME_DOWN, this);
    }

    /**
     * Sends a one-element list with KEYCODE_VOLUME_UP and the inverse of the box.
     */
    public void onClickEnableDisableVolUp(View v){
        boolean enabled = ( (CheckBox) v).isChecked();
        List<Integer> list = new ArrayList<>();
        list.add(KeyEvent.KEYCODE_VOLUME_UP);
        deviceController.processIdList(list, !enabled, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No window features are requested here, so the screen keeps its default title and status
        // bar.
        setContentView(R.layout.activity_esdk_settings2);
        // deviceController must be set before refreshCheckboxes, which dereferences it.
        deviceController = DeviceController.getInstance();
        refreshCheckboxes();

    }



}
