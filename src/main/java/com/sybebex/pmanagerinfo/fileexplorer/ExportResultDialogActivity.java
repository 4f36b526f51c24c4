/*
 * Shows the result of a package export in a dialog built from a custom layout, using the file path
 * and package count passed as intent extras. The email button shares the exported file through an
 * app chooser, and the feedback button hands off to FeedbackLauncher. onClickOK and back press
 * finish the activity; the dialog itself is not dismissed here.
 */
package com.sybebex.pmanagerinfo.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybebex.pmanagerinfo.R;
import com.sybebex.pmanagerinfo.startup.FeedbackLauncher;

import java.io.File;

public class ExportResultDialogActivity extends Activity {

	/**
	 * Kept so the feedback listener can pass this activity rather than the anonymous listener.
	 */
	Context context;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	public void onClickOK(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String filename;
		final String msg;
		context = this;
		final String attachment;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If extras exist without these keys, both values are null and the message shows
			// "null".
			filename = extras.getString("filename");
			attachment = filename;
			msg = extras.getString("totalPackages");
		} else {
			filename = "Export";
			attachment = filename;
			msg = "Total package exported";
		}

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View promptView = layoutInflater.inflate(R.layout.custom_dialog_export, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);

		TextView diagHeaderTextView = (TextView) promptView.findViewById(R.id.textView_header);
		diagHeaderTextView.setText("Export packages");

		TextView diagMsgTextView = (TextView) promptView.findViewById(R.id.TextView_error_msg);
		// With msg "12" and filename "/sdcard/disabledpackages.xml", this reads "12 Packages
		// exported to /sdcard/disabledpackages.xml".
		diagMsgTextView.setText(msg + " " + "Packages" + " exported to " + filename);

		Button buttonEmail = (Button) promptView.findViewById(R.id.button_email);

		buttonEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The exported file is attached as a file Uri built from the same path shown in
				// the message.
				Uri uri = Uri.fromFile(new File(attachment));
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "My Disabled Packages");
				i.putExtra(
						Intent.EXTRA_TEXT,
						"Attached my disabled list, get the app from play  \nhttps://play.google.com/store/apps/details?id=com.sybebex.pmanagerinfo\n\nWill improve battery life and performance");
				i.putExtra(android.content.Intent.EXTRA_STREAM, uri);

				// The chooser asks the user which app should send the message each time.
				startActivity(Intent.createChooser(i, "Email:"));

			}
		});

		Button buttonFeedback = (Button) promptView.findViewById(R.id.button_feedback);
		buttonFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackLauncher.openFeedback(context);
			}
		});
		// show() creates and displays the dialog in one step; the activity stays open underneath
		// until one of the finish paths runs.
		alertDialogBuilder.show();

	}
}
