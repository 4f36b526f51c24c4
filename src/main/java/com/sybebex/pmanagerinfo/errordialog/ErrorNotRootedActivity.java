/*
 * Shows a non-cancelable alert whose title and message come from intent extras, with a tappable
 * support link below them, and finishes the activity when Close or back is pressed.
 */
package com.sybebex.pmanagerinfo.errordialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.sybebex.pmanagerinfo.R;

public class ErrorNotRootedActivity extends Activity {

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView txtUrl = new TextView(this);

		String title = "Error";
		String message = "Contact administrator";

		// Defaults are used only when there are no extras at all; extras missing "title" or
		// "message" give null, so the dialog shows no text for that part.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			message = extras.getString("message");
		}

		SpannableString s = new SpannableString("http://www.support-site.example/5284-2/");
		// Linkify wraps the URL in a clickable span, and LinkMovementMethod lets taps on it open
		// the link.
		Linkify.addLinks(s, Linkify.WEB_URLS);
		txtUrl.setText(s);
		txtUrl.setMovementMethod(LinkMovementMethod.getInstance());
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setView(txtUrl);
		alertDialog.setIcon(R.mipmap.ic_launcher);
		// Touches outside the dialog are ignored, so Close and back are the only ways out.
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
				finish();
			}
		});

		alertDialog.show();

	}
}
