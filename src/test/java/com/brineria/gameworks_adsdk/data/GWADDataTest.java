/*
 * Checks the ad SDK's two data singletons: the app config read from activity meta-data, and the
 * local property store, which can be saved, reloaded and replaced by a config served over HTTP.
 * Each test starts from AdTestSupport.reset() and a fresh activity, and changes meta-data through
 * setMetaData before calling readConfig. The network tests point GWAD_CONFIG_URL at a loopback
 * address, call requestNetworkConfig, and wait for its callback before reading the plugin list.
 */
package com.brineria.gameworks_adsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.brineria.gameworks_adsdk.AdTestSupport;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRequestCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GWADDataTest {
    /**
     * Class name the local AD_SRV list holds before any served config replaces it; both network
     * tests compare getAdSrv against it.
     */
    private static final String STUB = "com.brineria.gameworks_adsdk.stubs.StubADPlugin";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appConfigReadsLoaderModeAndTestBuildFromMetaData() {
        GWADAppConfig config = GWADAppConfig.GetInstance();
        config.readConfig(activity);
        assertTrue(config.isTestBuild());
        // With the example manifest, the test-build flag reads true and the loader mode reads 0.
        assertEquals(0, config.getLoaderMode(activity));

        // Meta-data values carry the string: prefix that the manifest reader strips, so these read
        // as false and 9000.
        AdTestSupport.setMetaData("GWAD_TEST_BUILD", "string:false");
        AdTestSupport.setMetaData("GWAD_LOADER_MODE", "string:9000");
        config.readConfig(activity);
        assertFalse(config.isTestBuild());
        assertEquals(9000, config.getLoaderMode(activity));
        // The loader mode is read again with no further readConfig, so getLoaderMode looks at the
        // meta-data on each call; once the key is removed it falls back to 0.
        AdTestSupport.setMetaData("GWAD_LOADER_MODE", null);
        assertEquals(0, config.getLoaderMode(activity));
    }

    @Test
    public void propertiesAreSavedOnlyByWriteAllProperty() throws Exception {
        GWADLocalData data = GWADLocalData.GetInstance();
        data.readConfig(activity);
        // writeProperty changes the value in memory and writeAllProperty saves what has been
        // written so far, so UNSAVED, written afterwards, does not survive the reset below.
        data.writeProperty("4G_AD_DISMISS", "2");
        data.writeAllProperty(activity);
        data.writeProperty("UNSAVED", "1");

        AdTestSupport.reset();
        data = GWADLocalData.GetInstance();
        data.readConfig(activity);
        // The saved 2 wins over the caller's default of 3, while the unsaved key yields the
        // caller's default.
        assertEquals("2", data.readProperty("4G_AD_DISMISS", "3"));
        assertEquals("none", data.readProperty("UNSAVED", "none"));
    }

    @Test
    public void servedConfigBecomesPropertiesAndReplacesThePluginList() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // AD_SRV arrives as one string with a comma and a space between names, and
                // 4G_AD_DISMISS as a JSON number; the test expects two trimmed class names and the
                // string 1.
                byte[] body = "{\"AD_SRV\":\"com.a.One, com.b.Two\",\"4G_AD_DISMISS\":1}"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            AdTestSupport.setMetaData("GWAD_CONFIG_URL",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
            GWADLocalData data = GWADLocalData.GetInstance();
            data.readConfig(activity);
            // readConfig alone does not fetch: the list stays local until requestNetworkConfig has
            // called back.
            assertEquals(Collections.singletonList(STUB), data.getAdSrv());
            requestOffMainThread(data);
            assertEquals(Arrays.asList("com.a.One", "com.b.Two"), data.getAdSrv());
            assertEquals("1", data.readProperty("4G_AD_DISMISS", "3"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableConfigKeepsTheLocalList() throws Exception {
        // Binding a socket and closing it again gives a port that nothing listens on, so the
        // request cannot connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        AdTestSupport.setMetaData("GWAD_CONFIG_URL", "http://127.0.0.1:" + closed.getLocalPort() + "/config");
        GWADLocalData data = GWADLocalData.GetInstance();
        data.readConfig(activity);
        requestOffMainThread(data);
        // The failed request still calls back, which requestOffMainThread asserts, and the local
        // plugin list is kept.
        assertEquals(Collections.singletonList(STUB), data.getAdSrv());
    }

    /**
     * Fails unless the callback runs within 10 seconds on a thread other than the main looper's.
     * The one-element array carries that thread out of the anonymous class, and countDown before
     * await makes the write visible to the test thread.
     */
    private static void requestOffMainThread(GWADLocalData data) throws InterruptedException {
        final Thread[] caller = new Thread[1];
        final CountDownLatch invoked = new CountDownLatch(1);
        data.requestNetworkConfig(new IGameworksADRequestCallback() {
            @Override
            public void Invoke() {
                caller[0] = Thread.currentThread();
                invoked.countDown();
            }
        });
        assertTrue(invoked.await(10, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), caller[0]);
    }
}
