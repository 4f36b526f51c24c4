/*
 * Shows the package permissions layout in a window without a title bar; it reads no extras and
 * only keeps itself as a context.
 */
package com.sybebex.pmanagerinfo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.sybebex.pmanagerinfo.R;

public class PermissionDetailsActivity extends Activity {
    /**
     * The activity context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_package_permissions);
        context = this;
    }
}
