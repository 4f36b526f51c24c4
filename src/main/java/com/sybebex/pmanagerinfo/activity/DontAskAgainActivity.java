/*
 * Shows an "Attention" dialog each time the activity resumes, unless the stored "skipMessage"
 * preference equals "checked". onCreate only sets the layout. onResume inflates a second copy of
 * that layout into the dialog and reads the preference. Both dialog buttons write the dialog
 * checkbox's state back to the "MyPrefsFile1" preferences.
 */
package com.sybebex.pmanagerinfo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.sybebex.pmanagerinfo.R;

public class DontAskAgainActivity extends Activity {
        /**
         * Refers to the checkbox inside the dialog's own inflated view, not the one in the
         * activity content. It is replaced on every onResume, so the listeners read the most
         * recent dialog's box.
         */
        public CheckBox skipCheckBox;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_dont_ask_again);
        }

        @Override
        protected void onResume() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (this);
                LayoutInflater inflater = LayoutInflater.from(this);
                // This copy is separate from the one created by setContentView, so the checkbox
                // must be looked up in this view.
                View dontaskAgainView = inflater.inflate(R.layout.activity_dont_ask_again, null);

                SharedPreferences preferences = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
                // A missing key defaults to "NOT checked", so the dialog appears on first run.
                String storedPreference = preferences.getString("skipMessage", "NOT checked");

                skipCheckBox = (CheckBox) dontaskAgainView.findViewById(R.id.checkbox_skip);
                alertDialogBuilder.setView(dontaskAgainView);

                alertDialogBuilder.setTitle("Attention");
                alertDialogBuilder.setMessage(Html.fromHtml("Kim, how can I see this then?"));

                // Saves "checked" or "NOT checked". commit() writes the preference synchronously
                // before the click returns.
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                                  String checkBoxResult = "NOT checked";
                                  if (skipCheckBox.isChecked())
                                          checkBoxResult = "checked";

                                  SharedPreferences settings = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
                                  SharedPreferences.Editor editor = settings.edit();
                                  editor.putString("skipMessage", checkBoxResult);                                            // Store preference
                                  editor.commit();
                          }
                });

                // Saves the preference exactly as Ok does, so pressing Cancel with the box ticked
                // still suppresses later dialogs.
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                String checkBoxResult = "NOT checked";
                                if (skipCheckBox.isChecked())
                                        checkBoxResult = "checked";

                                SharedPreferences settings = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("skipMessage", checkBoxResult);                                                        // Store preference
                                editor.commit();
                        }
                });
                 // Only the exact string "checked" suppresses the dialog; any other stored value
                 // shows it again.
                 if(!storedPreference.equals("checked"))
                                alertDialogBuilder.show();

                super.onResume();
        }
}
