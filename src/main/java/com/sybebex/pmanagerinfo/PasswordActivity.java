/*
 * Guards the all-apps screen behind a kiosk PIN. onCreate skips the prompt when the stored PIN is
 * "0000"; otherwise onClickOk compares the typed text with the stored PIN and opens the screen
 * only when they are equal.
 */
package com.sybebex.pmanagerinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sybebex.pmanagerinfo.utils.DeviceInfo;

public class PasswordActivity extends Activity {

    private Context appContext;

    /**
     * CLEAR_TASK together with NEW_TASK starts AllAppsActivity in a fresh task, so pressing back
     * cannot return to this prompt.
     */
    private void openAllApps(){

        Intent in = new Intent(getApplicationContext(), AllAppsActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }

    public void onClickCancel(View view) {
        finish();
    }

    public void onClickOk(View view){


        EditText field = (EditText) findViewById(R.id.password);
        String enteredPin = field.getText().toString();

        String kioskPin = DeviceInfo.getKioskPin(appContext);

        // The typed text must equal the stored PIN exactly; there is no trimming and no limit on
        // attempts.
        if( kioskPin.contentEquals(enteredPin) ) {
            openAllApps();
            finish();
        }
        else {
            Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_LONG).show();
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        appContext = this;
		setContentView(R.layout.activity_password);

        // "0000" is treated as no PIN set, so the prompt is skipped.
        if( "0000".equals(DeviceInfo.getKioskPin(appContext)))  {

            openAllApps();
            finish();
        }
	}

}
