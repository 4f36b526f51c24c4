/*
 * Stand-in for the report server at www.service-host.example, which receives the app's
 * "report as bloatware" posts (BloatwareToCloudIntentService). It is an HTTPS server on
 * 127.0.0.1 whose certificate (report-server.p12 beside this file) is for
 * www.service-host.example and signed by the CA the app ships as res/raw/aiemmcom.
 * It keeps each report (package, version, device id) in memory and answers a post with the
 * number of reports it now holds for that package.
 *
 * Run from the repository root:  java stubs/server/reportserver/ReportServer.java 8443
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReportServer {

    /** The shipped keystore (server certificate and key), relative to the repository root. */
    public static final String KEYSTORE = "stubs/server/reportserver/report-server.p12";
    public static final String PASSWORD = "changeit";

    /** One stored report. */
    public static class Report {
        public final String packageName;
        public final String version;
        public final String deviceId;

        Report(String packageName, String version, String deviceId) {
            this.packageName = packageName;
            this.version = version;
            this.deviceId = deviceId;
        }
    }

    private final List<Report> reports = new ArrayList<Report>();
    private final HttpsServer server;

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) with the given PKCS12 keystore; call start().
     */
    public ReportServer(int port, String keystore, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The port actually listened on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A copy of the reports received so far. */
    public synchronized List<Report> getReports() {
        return new ArrayList<Report>(reports);
    }

    /** Stores the form-encoded report and answers with the count held for its package. */
    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String packageName = form.get("packagename");
        int count = 0;
        synchronized (this) {
            reports.add(new Report(packageName, form.get("code"), form.get("deviceid")));
            for (Report report : reports) {
                if (report.packageName != null && report.packageName.equals(packageName)) {
                    count++;
                }
            }
        }
        System.out.println("report " + packageName + " " + form.get("code") + " " + form.get("deviceid")
                + ": " + count + " for this package");

        byte[] reply = String.valueOf(count).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Usage: java stubs/server/reportserver/ReportServer.java PORT */
    public static void main(String[] args) throws Exception {
        ReportServer reportServer = new ReportServer(Integer.parseInt(args[0]), KEYSTORE, PASSWORD);
        reportServer.start();
        System.out.println("report server on https://127.0.0.1:" + reportServer.getPort() + "/");
    }
}
