/*
 * Shared helpers for Robolectric tests of the ad SDK. reset clears the singletons between tests,
 * and setMetaData and setWifi shape the fake package and network. launch starts ExampleActivity
 * and waits for the stub plug-in to initialize. logs and awaitLog read Robolectric's captured log
 * by tag.
 */
package com.brineria.gameworks_adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brineria.example.ExampleActivity;
import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBannerManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.utils.GLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example app (the same one the README's example runs) for the tests.
 */
public class AdTestSupport {
    /**
     * Tag strings that tests pass to logs() and awaitLog().
     */
    public static final String APP = "ExampleActivity";
    public static final String PLUGIN = "StubADPlugin";

    /** The SDK's singletons outlive a Robolectric test: each test starts without them. */
    public static void reset() throws Exception {
        // Each listed class must declare a static field named exactly Instance, or
        // getDeclaredField throws NoSuchFieldException. GWADSDKFactory's plug-in map is a separate
        // static field and is not cleared here.
        for (Class<?> c : new Class<?>[]{GWADManager.class, GWADAppConfig.class, GWADLocalData.class,
                GWADBannerManager.class, GWADSDKFactory.class}) {
            Field instance = c.getDeclaredField("Instance");
            instance.setAccessible(true);
            // The target is null because the field is static; the next GetInstance call builds a
            // fresh object.
            instance.set(null, null);
        }
        // GLog's flag is static too, so it is switched back off.
        GLog.EnableDebugOutput(false);
    }

    public static void setMetaData(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into Robolectric's stored package info; metaData must already exist, or this
        // throws NullPointerException.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    public static String[] requestedPermissions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
    }

    public static void setWifi(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        // false selects mobile data, so NetworkChecker.isNetworkWifi returns false even though the
        // network is connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Launches the app with its permissions granted, past the network config and the 2 s preload. */
    public static ActivityController<ExampleActivity> launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requestedPermissions());
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Waits up to about 5 s for the plug-in's initComponents log; if it never comes, launch
        // carries on anyway.
        awaitLog(PLUGIN, "initComponents");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    /** Runs the main looper until the message is logged under the tag, or 5 s have passed. */
    public static void awaitLog(String tag, String message) throws InterruptedException {
        // contains compares whole messages, so the logged text must equal message exactly, not
        // just include it.
        for (int i = 0; i < 500 && !logs(tag).contains(message); i++) {
            Thread.sleep(10);
            // idle() runs main-looper work posted by background threads in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text; level and throwable are dropped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
