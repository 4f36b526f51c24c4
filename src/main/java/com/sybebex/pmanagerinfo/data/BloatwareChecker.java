package com.sybebex.pmanagerinfo.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells known bloatware (apps preinstalled by makers and carriers) by package name.
 */
public class BloatwareChecker {

    private static final Set<String> BLOATWARE = new HashSet<String>(Arrays.asList(
            "com.facebook.katana",
            "com.facebook.system",
            "com.facebook.appmanager",
            "com.facebook.services",
            "com.facebook.orca",
            "com.instagram.android",
            "com.linkedin.android",
            "com.microsoft.skydrive",
            "com.microsoft.office.officehubrow",
            "com.microsoft.office.outlook",
            "com.netflix.mediaclient",
            "com.netflix.partner.activation",
            "com.spotify.music",
            "com.amazon.mShop.android.shopping",
            "com.amazon.kindle",
            "com.amazon.mp3",
            "com.amazon.appmanager",
            "com.booking",
            "com.cleanmaster.mguard",
            "flipboard.boxer.app",
            "com.samsung.android.bixby.agent",
            "com.samsung.android.bixby.wakeup",
            "com.samsung.android.app.spage",
            "com.samsung.android.game.gamehome",
            "com.samsung.android.game.gametools",
            "com.samsung.android.arzone",
            "com.samsung.android.aremoji",
            "com.samsung.android.app.tips",
            "com.sec.android.app.sbrowser",
            "com.google.android.apps.tachyon",
            "com.google.android.videos",
            "com.google.android.music",
            "com.google.android.apps.books",
            "com.google.android.apps.magazines",
            "com.google.android.play.games",
            "com.google.android.talk",
            "com.google.android.apps.plus",
            "com.verizon.mips.services",
            "com.vzw.hss.myverizon",
            "com.att.myWireless",
            "com.tmobile.pr.mytmobile"
    ));

    public static boolean isBloatware(String packageName) {
        return BLOATWARE.contains(packageName);
    }
}
