/*
 * Drives the Report button in the package detail dialog against a local HTTPS ReportServer and
 * checks what reaches it. report() wires the device id, server URL and an installed package
 * together, clicks the button, runs the started BloatwareToCloudIntentService by hand and returns
 * its one log line. Each test then checks the server's stored reports and that log line, with the
 * server's own keystore or a freshly generated one.
 */
package com.sybebex.pmanagerinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.sybebex.pmanagerinfo.activity.PackageDetailDialogActivity;
import com.sybebex.pmanagerinfo.app.AppController;
import com.sybebex.pmanagerinfo.service.BloatwareToCloudIntentService;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReportServer server;

    /**
     * Each test calls report(), which assigns server, so the listener it started is shut down
     * after every test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /** Presses Report in the detail dialog of com.example.bloat, runs the started service and returns its log line. */
    private ShadowLog.LogItem report(String keystore) throws Exception {
        // Port 0 lets the system pick a free port; getPort() reads the real one for the server_url
        // preference.
        server = new ReportServer(0, keystore, ReportServer.PASSWORD);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The first test expects this ANDROID_ID back as the report's deviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        AppController.putStringPreference(app, "server_url", "https://127.0.0.1:" + server.getPort() + "/report");
        PackageInfo bloat = new PackageInfo();
        bloat.packageName = "com.example.bloat";
        bloat.versionName = "9.9";
        bloat.applicationInfo = new ApplicationInfo();
        bloat.applicationInfo.packageName = bloat.packageName;
        shadowOf(app.getPackageManager()).installPackage(bloat);

        Intent show = new Intent(app, PackageDetailDialogActivity.class)
                .putExtra("packagename", "com.example.bloat").putExtra("name", "Bloat");
        Robolectric.buildActivity(PackageDetailDialogActivity.class, show).setup().get()
                .findViewById(R.id.app_details_button_reportas).performClick();

        // Robolectric only queues started services, so the test checks the queued intent and then
        // creates the service and sends it one start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BloatwareToCloudIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BloatwareToCloudIntentService.class, started).create().startCommand(0, 1);

        // The service answers asynchronously, so its tag's log is polled every 20 ms for up to 20
        // s, idling the main looper each round so posted work runs.
        long end = System.currentTimeMillis() + 20000;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(BloatwareToCloudIntentService.TAG);
        while (logs.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            logs = ShadowLog.getLogsForTag(BloatwareToCloudIntentService.TAG);
        }
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    @Test
    public void reportButtonStoresPackageAndVersionOnServer() throws Exception {
        ShadowLog.LogItem answer = report(ReportServer.KEYSTORE);

        // The server stores the form's packagename, code (as version) and deviceid, and replies
        // with the count of reports for that package, 1 here, which ends the INFO line.
        List<ReportServer.Report> reports = server.getReports();
        assertEquals(1, reports.size());
        assertEquals("com.example.bloat", reports.get(0).packageName);
        assertEquals("1.0", reports.get(0).version);
        assertEquals("device-7", reports.get(0).deviceId);
        assertEquals(Log.INFO, answer.type);
        assertTrue(answer.msg, answer.msg.endsWith(": 1"));
    }

    @Test
    public void serverNotSignedByPinnedCaReceivesNothing() throws Exception {
        File keystore = new File(tmp.getRoot(), "other.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "s", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=www.service-host.example",
                "-ext", "san=dns:www.service-host.example,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", ReportServer.PASSWORD).inheritIO().start();
        assertEquals(0, keytool.waitFor());

        ShadowLog.LogItem answer = report(keystore.getPath());

        // The handshake must fail before any post, leaving an ERROR line and nothing stored.
        assertEquals(Log.ERROR, answer.type);
        assertTrue(answer.msg, answer.msg.contains("SSLHandshakeException"));
        assertTrue(server.getReports().isEmpty());
    }
}
