/*
 * Checks GWApkUtils against the example app: manifest meta-data, the installed package list, asset
 * and APK entry reads with an optional byte cap, and the quit call. Reads given a null context,
 * and reads of a missing asset, return null.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GWApkUtilsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void manifestInfoStripsStringPrefixInAnyCase() {
        // The example manifest writes "String:0".
        assertEquals("0", GWApkUtils.GetManifestInfo(activity, "GWAD_LOADER_MODE"));
        assertEquals("true", GWApkUtils.GetManifestInfo(activity, "GWAD_TEST_BUILD"));
        assertEquals("none", GWApkUtils.GetManifestInfo(activity, "NO_SUCH_KEY", "none"));
        // With no default given, a missing key yields an empty string.
        assertEquals("", GWApkUtils.GetManifestInfo(activity, "NO_SUCH_KEY"));
    }

    @Test
    public void isAppOnDeviceMatchesAnyCase() {
        // The package name comparison ignores case.
        assertTrue(GWApkUtils.isAppOnDevice(activity, "COM.Brineria.Example"));
        assertFalse(GWApkUtils.isAppOnDevice(activity, "com.brineria.absent"));
    }

    @Test
    public void readsAssetsAndApkEntries() {
        byte[] asset = "GWAD example asset\n".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(asset, GWApkUtils.getDataFromAssets(activity, "gwad.txt"));
        // The same bytes come back through the asset manager and as an entry read straight from
        // the APK.
        assertArrayEquals(asset, GWApkUtils.getDataFromAPK(activity, "assets/gwad"));
        assertTrue(GWApkUtils.getAPKSelfPath(activity).endsWith("example.apk"));

        // A cap stops the read at that many bytes.
        byte[] manifest = GWApkUtils.getDataFromAPK(activity, "AndroidManifest.xml");
        // The manifest is over 1024 bytes, so a cap of 1000 really cuts it; the capped read must
        // equal the first 1000 bytes of the full one.
        assertTrue(manifest.length > 1024);
        assertArrayEquals(Arrays.copyOf(manifest, 1000), GWApkUtils.getDataFromAPK(activity, "AndroidManifest.xml", 1000));

        assertNull(GWApkUtils.getDexFromAPK(activity));
        assertNull(GWApkUtils.getDataFromAssets(activity, "absent.txt"));
        assertNull(GWApkUtils.getDataFromAPK(null, "assets/gwad"));
        assertNull(GWApkUtils.getDataFromAssets(null, "gwad.txt"));
        assertNull(GWApkUtils.getAPKSelfPath(null));
    }

    @Test
    public void quitFinishesTheActivityHandedToTheEngine() {
        // execSetContext has to come first; the quit then finishes that activity.
        GWApkUtils.execSetContext(activity);
        GWApkUtils.execApplicationQuit();
        assertTrue(activity.isFinishing());
    }
}
