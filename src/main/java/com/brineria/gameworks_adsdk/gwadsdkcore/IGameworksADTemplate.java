package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * An ad network plug-in. GWADSDKFactory creates each one by its class name (meta-data GWAD_SRV),
 * so an implementation needs a public constructor without arguments.
 */
public interface IGameworksADTemplate {
    void enableTestMode();

    void initComponents(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityDestroy(Activity activity);

    void preload(Activity activity, IGameworksADPreloadListener listener);

    /**
     * @param adType         "inst" or "video"
     * @param rewardListener may be null
     */
    void showAd(Activity activity, String adType, IGameworksADShowListener showListener,
                IGameworksADRewardListener rewardListener);

    /**
     * @param listener may be null
     */
    void showBanner(Activity activity, ViewGroup container, IGameworksADBannerListener listener);

    void closeBanner(Activity activity);
}
