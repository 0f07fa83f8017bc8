/*
 * Each test launches the example activity, whose start asks for the app's permissions through a
 * headless fragment stored under FRAGMENT_TAG. answer hands that fragment one result for every
 * permission, along with a rationale flag, then idles and checks that the fragment has removed
 * itself. All three outcomes still load the plugins: a grant does so directly, a denial with
 * rationale shows a toast, and a denial without rationale opens the app's settings screen.
 */
package com.brineria.gwjniutils.gwcoreutils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.brineria.example.ExampleActivity;
import com.brineria.gameworks_adsdk.AdTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * GWADManager.initialize asks for the app's permissions; the answer is handed to the headless
 * fragment as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class AndPermissionTest {
    private ExampleActivity activity;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
    }

    private void answer(boolean granted, boolean rationale) throws Exception {
        String[] permissions = AdTestSupport.requestedPermissions();
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AndPermission.PermissionFragment fragment = (AndPermission.PermissionFragment)
                activity.getFragmentManager().findFragmentByTag(AndPermission.FRAGMENT_TAG);
        // The next started activity is taken off the queue here, so the settings test sees its
        // settings intent as the one after it.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request
        int[] results = new int[permissions.length];
        // Every permission gets the same answer, either all granted or all denied.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : permissions) {
            // On a denial, the fragment's choice between a toast and the settings screen follows
            // this flag, as the tests below show.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        fragment.onRequestPermissionsResult(0, permissions, results);
        // Idling runs the work the answer posts to the main looper, after which the fragment
        // should be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(AndPermission.FRAGMENT_TAG));
    }

    @Test
    public void grantedAnswerLoadsThePlugins() throws Exception {
        answer(true, false);
        // The plugin entry is waited for before the check, since it may arrive after the answer
        // has been handled.
        AdTestSupport.awaitLog(AdTestSupport.PLUGIN, "initComponents");
        assertTrue(AdTestSupport.logs(AdTestSupport.PLUGIN).contains("initComponents"));
    }

    @Test
    public void deniedWithRationaleWarnsAndStillLoads() throws Exception {
        answer(false, true);
        // The toast says the storage permission was refused and the app may not start properly.
        assertEquals("存储权限申请被拒绝，应用程序可能无法正常启动", ShadowToast.getTextOfLatestToast());
        AdTestSupport.awaitLog(AdTestSupport.PLUGIN, "initComponents");
        assertTrue(AdTestSupport.logs(AdTestSupport.PLUGIN).contains("initComponents"));
    }

    @Test
    public void deniedForGoodOpensTheAppSettingsAndStillLoads() throws Exception {
        answer(false, false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for the example app's own package.
        assertEquals(Uri.parse("package:com.brineria.example"), settings.getData());
        AdTestSupport.awaitLog(AdTestSupport.PLUGIN, "initComponents");
        assertTrue(AdTestSupport.logs(AdTestSupport.PLUGIN).contains("initComponents"));
    }
}
