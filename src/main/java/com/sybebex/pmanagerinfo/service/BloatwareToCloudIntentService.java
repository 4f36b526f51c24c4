package com.sybebex.pmanagerinfo.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sybebex.pmanagerinfo.R;
import com.sybebex.pmanagerinfo.app.AppController;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a package as bloatware: each intent's extras `packagename` and `code` (this app's
 * version) are posted with the device id to the report server through AppController's queue.
 * The server's address is the preference `server_url`, or the string resource of that name.
 */
public class BloatwareToCloudIntentService extends IntentService {

    public static final String TAG = BloatwareToCloudIntentService.class.getSimpleName();

    public BloatwareToCloudIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String packageName = intent.getStringExtra("packagename");
        final String code = intent.getStringExtra("code");

        String url = AppController.getStringPreference(this, "server_url");
        if (TextUtils.isEmpty(url)) {
            url = getString(R.string.server_url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "Reported " + packageName + ": " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Report of " + packageName + " failed: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("packagename", packageName);
                params.put("code", code);
                params.put("deviceid", AppController.getAndroidId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
