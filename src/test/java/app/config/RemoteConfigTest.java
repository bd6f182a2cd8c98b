/*
 * Robolectric tests that start the app through MainGroupHost with a chosen settings address. Each
 * waits until the settings have been written to the EXTRA_VALUES preferences. One serves a small
 * plist from an HttpServer on the loopback address and checks both the RemoteConfig fields and the
 * stored preferences. The other uses no server and checks the values from the shipped file.
 * tearDown stops the host and the server after each test, whichever were started.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.hg.cloudsandsheep.MainGroupHost;

/** The remote settings: a plist served on this machine is applied, a failed fetch keeps the local ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = com.hg.cloudsandsheep.AndroidManagedDialogs.class)
public class RemoteConfigTest {

	private MainGroupHost host;
	private HttpServer server;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop(0);
		}
	}

	private static SharedPreferences extraValues() {
		// The preferences file the settings are saved into; the presence of its
		// InterstitialRefresh key shows that loading has finished.
		return RuntimeEnvironment.getApplication().getSharedPreferences("EXTRA_VALUES", Context.MODE_PRIVATE);
	}

	@Test
	public void aPlistServedOnThisMachineIsAppliedAndKept() throws Exception {
		// The values sit in nested dicts, one level below the root dict, so the parser has to
		// descend to find them.
		final byte[] plist = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>interstitial.manager</key><dict><key>interstitial.refresh</key><integer>120</integer>"
				+ "<key>AdMob</key><integer>7</integer></dict>"
				+ "<key>facebook</key><dict><key>question.pause</key><integer>45</integer></dict>"
				+ "</dict></plist>").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/config.plist", exchange -> {
			// The length in the header matches the bytes written, so the client reads the whole
			// plist.
			exchange.sendResponseHeaders(200, plist.length);
			exchange.getResponseBody().write(plist);
			exchange.close();
		});
		server.start();

		host = MainGroupHost.start("http://127.0.0.1:" + server.getAddress().getPort() + "/config.plist");
		// The wait ends when the key appears; the 120000 limit leaves room for a slow start.
		host.waitFor(() -> extraValues().contains("InterstitialRefresh"), 120000);

		assertEquals(120, RemoteConfig.interstitialRefresh);
		assertEquals(7, RemoteConfig.admobWeight);
		assertEquals(45, RemoteConfig.facebookQuestionPause);
		// The stored keys differ from the plist keys: the refresh becomes InterstitialRefresh and
		// the weight becomes InterstitialWAM.
		assertEquals(120, extraValues().getInt("InterstitialRefresh", 0));
		assertEquals(7, extraValues().getInt("InterstitialWAM", 0));
	}

	@Test
	public void aFailedFetchKeepsTheLocalValues() {
		host = MainGroupHost.start(MainGroupHost.NO_SERVER);
		host.waitFor(() -> extraValues().contains("InterstitialRefresh"), 120000);

		// the local config.plist has a facebook pause of 30 and no interstitial settings
		assertEquals(30, RemoteConfig.facebookQuestionPause);
		// The missing interstitial settings read as −1, both in RemoteConfig and in the stored
		// preferences.
		assertEquals(-1, RemoteConfig.interstitialRefresh);
		assertEquals(30, extraValues().getInt("FacebookQuestionPause", 0));
		assertEquals(-1, extraValues().getInt("InterstitialRefresh", 0));
	}
}
