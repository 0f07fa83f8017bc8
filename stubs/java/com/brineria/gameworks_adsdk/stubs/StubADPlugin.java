package com.brineria.gameworks_adsdk.stubs;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;

/**
 * Stand-in for an ad network plug-in: no ad service is reached. An ad is "loaded" once preloaded,
 * and "shown" by calling the listeners in the order a network would; the banner is a plain view.
 * Each call is logged under the tag "StubADPlugin".
 */
public class StubADPlugin implements IGameworksADTemplate {
    public static final String TAG = "StubADPlugin";

    private boolean loaded = false;
    private ViewGroup bannerContainer = null;

    @Override
    public void enableTestMode() {
        Log.i(TAG, "enableTestMode");
    }

    @Override
    public void initComponents(Activity activity) {
        Log.i(TAG, "initComponents");
    }

    @Override
    public void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart");
    }

    @Override
    public void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop");
    }

    @Override
    public void onActivityPause(Activity activity) {
        Log.i(TAG, "onActivityPause");
    }

    @Override
    public void onActivityResume(Activity activity) {
        Log.i(TAG, "onActivityResume");
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        Log.i(TAG, "onActivityDestroy");
    }

    @Override
    public void preload(Activity activity, IGameworksADPreloadListener listener) {
        Log.i(TAG, "preload");
        loaded = true;
        listener.onInstADLoaded(TAG);
        listener.onVideoADLoaded(TAG);
        listener.onBannerLoaded(TAG);
        listener.onPreloadSuccess(TAG);
    }

    @Override
    public void showAd(Activity activity, String adType, IGameworksADShowListener showListener,
                       IGameworksADRewardListener rewardListener) {
        Log.i(TAG, "showAd " + adType);
        if (!loaded) {
            showListener.onShowFailed("fail", "not loaded");
            return;
        }
        showListener.onShowSuccess(TAG);
        if ("video".equals(adType)) {
            showListener.onADComplete(TAG);
            if (rewardListener != null) {
                rewardListener.onADRewardSuccess(TAG);
            }
        }
        showListener.onADClose(TAG);
    }

    @Override
    public void showBanner(Activity activity, ViewGroup container, IGameworksADBannerListener listener) {
        Log.i(TAG, "showBanner");
        TextView banner = new TextView(activity);
        banner.setText("AD");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        container.removeAllViews();
        container.addView(banner, new ViewGroup.LayoutParams(320, 50));
        bannerContainer = container;
        if (listener != null) {
            listener.onBannerShowSuccess(TAG);
        }
    }

    @Override
    public void closeBanner(Activity activity) {
        Log.i(TAG, "closeBanner");
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }
}
