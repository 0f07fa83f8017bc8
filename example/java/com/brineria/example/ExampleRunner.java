/*
 * A Robolectric test that drives ExampleActivity like a device. It grants every permission the
 * manifest requests and fakes a connected Wi-Fi network. It then creates and resumes the activity,
 * waits for the stub plug-in to log, and asks the manager for an interstitial, a video and a
 * banner before pausing, stopping and destroying the activity. It asserts nothing; the printed log
 * is its output.
 */
package com.brineria.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADManager;
import com.brineria.gameworks_adsdk.stubs.StubADPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * Runs the example app as a device would, and prints what the listeners heard and what the SDK
 * logged: mvn -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        // Sends every Log call, the SDK's and the listeners', to standard output so the run can be
        // read.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        // A connected TYPE_WIFI network, so NetworkChecker.isNetworkWifi returns true during the
        // run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // The network config arrives on a background thread, which hands on to the main thread.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag(StubADPlugin.TAG).isEmpty(); i++) {
            // The loop ends at the first StubADPlugin log line or after 500 rounds of 10 ms, about
            // 5 s; running out of time does not fail the test.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the main looper's clock 2 s so work posted with a delay during startup runs
        // before the show calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        GWADManager.GetInstance().showInterstitialAd(activity);
        GWADManager.GetInstance().showVideoAd(activity);
        GWADManager.GetInstance().showBannerAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }
}
