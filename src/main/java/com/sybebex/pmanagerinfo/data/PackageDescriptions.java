package com.sybebex.pmanagerinfo.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Short descriptions of well-known system packages, shipped with the app.
 */
public class PackageDescriptions {

    private static final String DEFAULT_DESCRIPTION =
            "More info :- this is a system package, disabling it may affect other apps";

    private static final Map<String, String> DESCRIPTIONS = new HashMap<String, String>();

    static {
        DESCRIPTIONS.put("android", "More info :- the Android system itself, do not disable");
        DESCRIPTIONS.put("com.android.systemui", "More info :- status bar, notifications and navigation, do not disable");
        DESCRIPTIONS.put("com.android.settings", "More info :- the Settings app, do not disable");
        DESCRIPTIONS.put("com.android.phone", "More info :- calls and mobile network, do not disable");
        DESCRIPTIONS.put("com.android.providers.contacts", "More info :- stores contacts and call log, do not disable");
        DESCRIPTIONS.put("com.android.providers.media", "More info :- indexes pictures, music and videos for other apps");
        DESCRIPTIONS.put("com.android.vending", "More info :- Google Play Store, needed to install and update apps");
        DESCRIPTIONS.put("com.google.android.gms", "More info :- Google Play services, many apps need it");
        DESCRIPTIONS.put("com.android.chrome", "More info :- Chrome browser, safe to disable if another browser is used");
        DESCRIPTIONS.put("com.google.android.youtube", "More info :- YouTube app, safe to disable");
    }

    /**
     * Returns the stored description of the package, or a default sentence when none is stored.
     */
    public static String getDescription(String packageName) {
        String description = DESCRIPTIONS.get(packageName);
        return description != null ? description : DEFAULT_DESCRIPTION;
    }
}
