/*
 * Wires the ad SDK into a game screen. onCreate registers four logging listeners on the
 * GWADManager singleton and then initializes it with this activity. Each lifecycle callback is
 * passed on to the same singleton. Start and resume are forwarded after the super call, while
 * pause, stop and destroy are forwarded before it, so the manager acts on the activity while it is
 * still started on the way down.
 */
package com.brineria.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gwjniutils.gwcoreutils.apk.GWApkUtils;

/**
 * The part a game plays: it hands itself to the engine utilities and the ad manager, logs what the
 * listeners hear, and forwards its lifecycle.
 */
public class ExampleActivity extends Activity {
    /**
     * Tag for every listener line below; the Robolectric runs print these alongside the SDK's own
     * log.
     */
    static final String TAG = "ExampleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any ad manager call in this method.
        GWApkUtils.execSetContext(this);
        GWADManager manager = GWADManager.GetInstance();
        // All four listeners are set before initialize() below, so they are in place for any
        // callback that initialization leads to.
        manager.setAdListener(new IGameworksADShowListener() {
            public void onShowSuccess(String message) { Log.i(TAG, "onShowSuccess " + message); }
            // Failures log only the error text, not the message argument.
            public void onShowFailed(String message, String errorLog) { Log.i(TAG, "onShowFailed " + errorLog); }
            public void onADComplete(String message) { Log.i(TAG, "onADComplete " + message); }
            public void onADClose(String message) { Log.i(TAG, "onADClose " + message); }
        });
        manager.setRewardListener(new IGameworksADRewardListener() {
            public void onADRewardSuccess(String message) { Log.i(TAG, "onADRewardSuccess " + message); }
            public void onADRewardFailed(String message, String errorLog) { Log.i(TAG, "onADRewardFailed " + errorLog); }
        });
        manager.setBannerListener(new IGameworksADBannerListener() {
            public void onBannerShowSuccess(String message) { Log.i(TAG, "onBannerShowSuccess " + message); }
            public void onBannerShowFailed(String message, String errorLog) { Log.i(TAG, "onBannerShowFailed " + errorLog); }
        });
        manager.setAdEventTrackListener(new IGameworksAdEventTrackListener() {
            // Receives the event first and the type second but logs type then event, e.g. "track
            // video onADClose".
            public void onAdEvent(String event, String adType) { Log.i(TAG, "track " + adType + " " + event); }
        });
        manager.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GWADManager.GetInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GWADManager.GetInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause(), the mirror of onResume, which forwards after super.
        GWADManager.GetInstance().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        GWADManager.GetInstance().onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GWADManager.GetInstance().onActivityDestroy(this);
        super.onDestroy();
    }
}
