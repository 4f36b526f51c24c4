package com.sybebex.pmanagerinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host here, Robolectric: the launcher intent opens PasswordActivity, which is followed to the
 * screen it opens (the app list). Prints the rows shown and saves a picture of the screen as target/app-list.png.
 * Not a test: run it by name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs under JUnit only so that Robolectric builds the app.
     */
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starting from the launch intent runs the same path as a tap on the launcher icon.
        Activity password = Robolectric.buildActivity(PasswordActivity.class, launch).setup().get();
        Intent next = shadowOf(password).getNextStartedActivity();
        // The next screen is found from the intent PasswordActivity started, not a fixed class.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();

        View root = screen.getWindow().getDecorView();
        // An exact 480x800 measure and layout makes the list create its rows and match the bitmap
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ListView list = (ListView) screen.findViewById(R.id.app_list);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // Only rows that fit in 800 pixels exist as children, so a long list prints partly.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.app_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.app_paackage)).getText());
        }

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if target/ does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/app-list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/app-list.png");
    }
}
