/*
 * Drives GWADManager through the example activity and checks two logs: APP, where the app's
 * listeners record what they hear, and PLUGIN, where the stub plugin records each call. The stub
 * shows ads synchronously, so a whole listener sequence can be checked right after a show call.
 * setUp turns Wi-Fi on, so videos play without a prompt unless a test turns it off. Timing rules
 * are checked on Robolectric's main looper clock, which only moves when a test idles it: the delay
 * before preloading and the 10-second gap between shows of one kind.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import static com.brineria.gameworks_adsdk.AdTestSupport.APP;
import static com.brineria.gameworks_adsdk.AdTestSupport.PLUGIN;
import static com.brineria.gameworks_adsdk.AdTestSupport.launch;
import static com.brineria.gameworks_adsdk.AdTestSupport.logs;
import static com.brineria.gameworks_adsdk.AdTestSupport.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.brineria.example.ExampleActivity;
import com.brineria.gameworks_adsdk.AdTestSupport;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.utils.GLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ad manager as the example app (a game) calls it; the app logs what its listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public class GWADManagerTest {
    /**
     * What the app logs when the mobile-data prompt is left or dismissed.
     */
    private static final String CANCEL = "onShowFailed not wifi, user cancel";
    private GWADManager manager;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        AdTestSupport.setWifi(true);
        manager = GWADManager.GetInstance();
    }

    /**
     * Fails with an IndexOutOfBoundsException on an empty list.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    @Test
    public void initializeLoadsPluginsThenPreloadsTwoSecondsLater() throws Exception {
        // With the requested permissions granted beforehand, no answer has to be handed to the
        // permission fragment, as AndPermissionTest does, before the plugins load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AdTestSupport.requestedPermissions());
        Robolectric.buildActivity(ExampleActivity.class).setup();
        AdTestSupport.awaitLog(PLUGIN, "initComponents");
        // The plugin hears the activity's start and resume before enableTestMode and
        // initComponents; enableTestMode comes from the manifest's test-build flag.
        assertEquals(Arrays.asList("onActivityStart", "onActivityResume", "enableTestMode", "initComponents"),
                logs(PLUGIN));

        // The app's start may run the looper a few milliseconds past the configuration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second after start there is no preload yet, and after a second idle of one second it
        // has happened, so the preload is scheduled about two seconds after configuration.
        assertFalse(logs(PLUGIN).contains("preload"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("preload", last(logs(PLUGIN)));
        assertTrue(logs("GWADSDK").contains("GWADManager::preloadAd - onPreloadSuccess StubADPlugin"));
    }

    @Test
    public void interstitialShowsOnceInTenSecondsAndIsTracked() throws Exception {
        ExampleActivity activity = launch().get();
        manager.showInterstitialAd(activity);
        // Each show is tracked before the app's listener hears the same event.
        assertEquals(Arrays.asList("track inst onShowSuccess", "onShowSuccess StubADPlugin",
                "track inst onADClose", "onADClose StubADPlugin"), logs(APP));

        manager.showInterstitialAd(activity);
        // The clock has not moved, so a second interstitial inside 10 seconds is refused with the
        // Chinese message about the gap being too short.
        assertEquals("onShowFailed 两个插屏广告间隔事件太短，跳过这次展示，每次广告展示不要短于10秒钟", last(logs(APP)));
    }

    @Test
    public void noPluginFailsShowsAndBanners() throws Exception {
        ExampleActivity activity = launch().get();
        // An empty AD_SRV leaves no plugin; the interstitial failure is tracked, while the banner
        // failure goes to the listener alone.
        GWADLocalData.GetInstance().writeProperty("AD_SRV", "");
        manager.showInterstitialAd(activity);
        assertEquals(Arrays.asList("track inst onShowFailed", "onShowFailed no AD plugin"), logs(APP));
        manager.showBannerAd(activity);
        assertEquals("onBannerShowFailed no AD plugin", last(logs(APP)));
    }

    @Test
    public void loaderModesDisableOrSkipAds() throws Exception {
        setMetaData("GWAD_LOADER_MODE", "string:-1");
        ExampleActivity activity = launch().get();
        assertFalse(logs(PLUGIN).contains("preload"));
        manager.showInterstitialAd(activity);
        manager.showVideoAd(activity);
        manager.showBannerAd(activity);
        // Loader mode -1 skips the preload and fails the interstitial and the video with ADLOADER
        // DISABLED; the banner call adds no message, so three calls give two entries.
        assertEquals(Arrays.asList("onShowFailed ADLOADER DISABLED", "onShowFailed ADLOADER DISABLED"), logs(APP));

        // The new mode takes effect without relaunching, since the loader mode is read on each
        // call.
        setMetaData("GWAD_LOADER_MODE", "string:9000");
        manager.showInterstitialAd(activity);
        manager.showVideoAd(activity);
        manager.showBannerAd(activity);
        // Mode 9000 reports fake successes, marked ok, for the interstitial and the video without
        // calling the plugin's showAd, while the banner still goes to the plugin; subList(2, 7)
        // skips the two disabled messages.
        assertEquals(Arrays.asList("onShowSuccess ok", "onShowSuccess ok", "onADComplete ok", "onADClose ok",
                "onBannerShowSuccess StubADPlugin"), logs(APP).subList(2, 7));
        assertFalse(logs(PLUGIN).contains("showAd inst"));
        assertFalse(logs(PLUGIN).contains("showAd video"));
    }

    @Test
    public void videoOnWifiPlaysAtOnceWithItsReward() throws Exception {
        ExampleActivity activity = launch().get();
        manager.showVideoAd(activity);
        assertNull(ShadowDialog.getLatestDialog());
        // The reward comes between complete and close and is the one event here with no track
        // entry.
        assertEquals(Arrays.asList("track video onShowSuccess", "onShowSuccess StubADPlugin",
                "track video onADComplete", "onADComplete StubADPlugin", "onADRewardSuccess StubADPlugin",
                "track video onADClose", "onADClose StubADPlugin"), logs(APP));

        manager.showVideoAd(activity);
        assertEquals("onShowFailed 两个视屏广告间隔事件太短，跳过这次展示，每次广告展示不要短于10秒钟", last(logs(APP)));
    }

    /**
     * With Wi-Fi off, a video show opens the prompt instead of playing, and nothing reaches the
     * app until it is answered. The positive button reads 观看 (watch) and the negative one 离开
     * (leave).
     */
    private AlertDialog askOnMobileData(ExampleActivity activity) {
        AdTestSupport.setWifi(false);
        manager.showVideoAd(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("您当前可能处在移动数据网络环境下，\n播放视频广告会消耗数据流量，要继续观看吗？",
                shadowOf(dialog).getMessage().toString());
        assertEquals("观看", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("离开", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        assertTrue(logs(APP).isEmpty());
        return dialog;
    }

    @Test
    public void watchingOnMobileDataPlaysAndCountsThePromptDown() throws Exception {
        ExampleActivity activity = launch().get();
        AlertDialog dialog = askOnMobileData(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets posted main-thread work after the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(logs(APP).contains("onADRewardSuccess StubADPlugin"));
        assertFalse(logs(APP).contains(CANCEL));
        // One accepted prompt leaves 2 stored under 4G_AD_DISMISS in the GWADLocalData
        // preferences, so the remaining count is saved as well as lowered.
        assertEquals("2", activity.getSharedPreferences("GWADLocalData", Context.MODE_PRIVATE)
                .getString("4G_AD_DISMISS", null));
    }

    @Test
    public void leavingOnMobileDataCancelsOnce() throws Exception {
        ExampleActivity activity = launch().get();
        AlertDialog dialog = askOnMobileData(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Leaving reports the cancel exactly once, so the dialog's dismissal after the click adds
        // no second message.
        assertEquals(Collections.singletonList(CANCEL), logs(APP));
    }

    @Test
    public void dismissingWithoutAButtonCancels() throws Exception {
        ExampleActivity activity = launch().get();
        // cancel() stands for dismissing by touching outside or pressing back, which reports the
        // same single cancel.
        askOnMobileData(activity).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(CANCEL), logs(APP));
    }

    @Test
    public void usedUpPromptsPlayOnMobileDataWithoutAsking() throws Exception {
        // Stored with commit before launch, so the manager's readConfig sees a count of 0 and
        // plays on mobile data without asking.
        RuntimeEnvironment.getApplication().getSharedPreferences("GWADLocalData", Context.MODE_PRIVATE)
                .edit().putString("4G_AD_DISMISS", "0").commit();
        ExampleActivity activity = launch().get();
        AdTestSupport.setWifi(false);
        manager.showVideoAd(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logs(APP).contains("onADRewardSuccess StubADPlugin"));
    }

    @Test
    public void bannerShowsOverTheContentAtItsGravityHidesAndReloads() throws Exception {
        ExampleActivity activity = launch().get();
        manager.showBannerAd(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The manager adds its banner container as the last child of the content frame, and the
        // stub puts one view into it.
        FrameLayout container = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(1, container.getChildCount());

        // Changing the gravity updates the existing container's layout params; no new container is
        // added.
        manager.setBannerLayoutGravity(Gravity.TOP | Gravity.LEFT);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        // Hiding empties the container and reloading fills it again; only the two shows reach the
        // app's listener.
        manager.hideBannerAd(activity);
        assertEquals(0, container.getChildCount());
        manager.reloadBannerAd(activity);
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("onBannerShowSuccess StubADPlugin", "onBannerShowSuccess StubADPlugin"), logs(APP));
    }

    @Test
    public void testPanelItemsRunTheManagersCalls() throws Exception {
        ExampleActivity activity = launch().get();
        // Panel items in order: 0 interstitial, 1 video, 2 show banner, 3 close banner. The panel
        // is opened again for each item.
        String[] heard = {"showAd inst", "showAd video", "showBanner", "closeBanner"};
        for (int item = 0; item < heard.length; item++) {
            manager.showTestPanel(activity);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertEquals(heard[item], last(logs(PLUGIN)));
        }
    }

    @Test
    public void lifecycleReachesThePluginAndStartMakesTheActivityCurrent() throws Exception {
        ActivityController<ExampleActivity> first = launch();
        ActivityController<ExampleActivity> second = Robolectric.buildActivity(ExampleActivity.class).setup();
        // The second activity's start makes it current, and destroying the first one does not
        // change that.
        assertSame(second.get(), manager.getActivity());
        first.pause().stop().destroy();
        assertSame(second.get(), manager.getActivity());
        List<String> heard = logs(PLUGIN);
        // The first activity's pause, stop and destroy still reach the plugin even though it is no
        // longer current.
        assertEquals(Arrays.asList("onActivityPause", "onActivityStop", "onActivityDestroy"),
                heard.subList(heard.size() - 3, heard.size()));
        String name = GWADLocalData.GetInstance().getAdSrv().get(0);
        // The factory hands back the same plugin instance for the same class name.
        assertSame(GWADSDKFactory.getCustomADSDK(name), GWADSDKFactory.getCustomADSDK(name));
    }

    @Test
    public void debugOutputTurnsOnLogsAndTestModeForPluginsInitializedAfter() throws Exception {
        // With the test-build flag false, logging starts off, so quiet is not recorded;
        // enableDebugOutput turns it on and makes plugins initialized afterwards get
        // enableTestMode.
        setMetaData("GWAD_TEST_BUILD", "string:false");
        GLog.Log("quiet");
        GWADBox.enableDebugOutput();
        GLog.Log("heard");
        assertEquals(Collections.singletonList("heard"), logs("GWADSDK"));
        launch();
        assertTrue(logs(PLUGIN).contains("enableTestMode"));
    }

    @Test
    public void runOnMainThreadRunsHereOrIsPosted() throws Exception {
        final List<String> ran = new ArrayList<>();
        manager.runOnMainThread(new Runnable() {
            public void run() { ran.add("here"); }
        });
        // A null runnable is ignored without throwing.
        manager.runOnMainThread(null);
        assertEquals(Collections.singletonList("here"), ran);
        Thread other = new Thread(new Runnable() {
            public void run() {
                manager.runOnMainThread(new Runnable() {
                    public void run() { ran.add("posted"); }
                });
            }
        });
        other.start();
        other.join();
        // From another thread the runnable is posted rather than run; join ensures the post has
        // happened, and it runs only when the main looper idles.
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("here", "posted"), ran);
    }
}
