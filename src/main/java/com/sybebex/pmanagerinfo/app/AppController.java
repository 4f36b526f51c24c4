/*
 * Application subclass that stores a static reference to itself in onCreate, offers static
 * wrappers around the default SharedPreferences, and lazily builds one Volley RequestQueue.
 * Requests added through addToRequestQueue go through a HurlStack whose HTTPS connections get a
 * socket factory built from a certificate bundled as a raw resource. The public static flags hold
 * process-wide state that other classes read and write directly. getInstance returns null and
 * getAndroidId throws until onCreate has run, because both depend on the stored instance.
 */
package com.sybebex.pmanagerinfo.app;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.sybebex.pmanagerinfo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AppController extends Application {

	/**
	 * Default tag for queued requests when the caller gives no tag or an empty one; Volley can
	 * cancel requests by tag.
	 */
	public static final String TAG = AppController.class.getSimpleName();

	/**
	 * Created on the first call to getRequestQueue and reused for every later request.
	 */
	private RequestQueue requestQueue;

	private static AppController instance;

	public static String pendingMessage = null;

	/**
	 * These toggles are plain static fields and are not persisted here, so each process start
	 * resets them to these defaults.
	 */
	public static boolean notificationsEnabled = true;
	public static boolean debugEnabled = false;
	public static boolean feedbackEnabled = true;

	public static boolean rootChecked = false;

	public static synchronized AppController getInstance() {

		return instance;
	}

	/**
	 * Returns an empty string rather than null when the key has never been stored.
	 */
	public static String getStringPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
	 * crash right after may lose the write.
	 */
	public static void putIntPreference(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static void putStringPreference(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void putBooleanPreference(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * Only the first trust manager from the factory is used; it must be an X509TrustManager or the
	 * cast throws ClassCastException.
	 */
	private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {

		final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

		return new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				// Issuer queries go straight to the factory's trust manager, which knows only the
				// bundled certificate.
				return originalTrustManager.getAcceptedIssuers();
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
				try {
					if ((certs != null) && (certs.length > 0)) {
						certs[0].checkValidity();
					} else {
						originalTrustManager.checkClientTrusted(certs, authType);
					}
				} catch (CertificateException e) {
					Log.w("checkClientTrusted", e.toString());
				}
			}

			// The server chain must be trusted by the pinned certificate store
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				originalTrustManager.checkServerTrusted(certs, authType);
			}
		} };
	}

	/**
	 * Reads the device's ANDROID_ID through the stored instance, so calling it before onCreate
	 * throws NullPointerException.
	 */
	public static String getAndroidId() {
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean getBooleanPreference(Context context, String key) {
		// Missing keys read as false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static int getIntPreference(Context context, String key) {
		// Missing keys read as 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	/**
	 * Volley HTTP stack that swaps in a custom socket factory and hostname verifier on every
	 * connection it opens.
	 */
	HurlStack hurlStack = new HurlStack() {
		@Override
		protected HttpURLConnection createConnection(final URL url) throws IOException {
			// The cast assumes an https URL; a plain http URL yields a non-HTTPS connection and
			// throws ClassCastException here.
			final HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
			// If building the socket factory fails, the error is only printed and the connection
			// is returned with whatever factory it already had.
			try {
				connection.setSSLSocketFactory(createSslSocketFactory());
				connection.setHostnameVerifier(createHostnameVerifier());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return connection;
		}
	};

	private HostnameVerifier createHostnameVerifier() {
		return new HostnameVerifier() {
			@Override
			public boolean verify(final String hostname, final SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify("www.service-host.example", session);
			}
		};
	}

	/**
	 * Reads the raw certificate, stores it under alias "ca" in an empty in-memory keystore, builds
	 * trust managers from that keystore, wraps them, and creates a TLS context. It runs once per
	 * connection, so the resource is re-read for every request.
	 */
	private SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

		final CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput = getResources().openRawResource(R.raw.aiemmcom);
		final Certificate ca = cf.generateCertificate(caInput);
		caInput.close();

		final KeyStore keyStore = KeyStore.getInstance("BKS");
		// Loading with null stream and password creates an empty keystore, ready for the single
		// certificate entry.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		final TrustManager wrappedTrustManagers[] = wrapTrustManagers(trustManagerFactory.getTrustManagers());

		final SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is sent; null randomness selects the
		// default source.
		sslContext.init(null, wrappedTrustManagers, null);
		return sslContext.getSocketFactory();
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// An empty or null tag falls back to TAG, e.g. addToRequestQueue(req, "") tags the request
		// with the class name.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Turns off Volley's verbose logging globally before the queue exists.
			VolleyLog.DEBUG = false;
			requestQueue = Volley.newRequestQueue(getApplicationContext(), hurlStack);
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every static helper that touches instance depends on this assignment.
		instance = this;
	}
}
