/*
 * Routes ad calls to plug-in objects named by class in GWADLocalData.getAdSrv(), keeping one
 * instance per name in a static map. Every call re-reads the list, so a change to AD_SRV applies
 * from the next call, and a new name is instantiated by reflection. Show calls are wrapped so that
 * each show callback is reported to the manager's event track listener before it reaches the
 * caller's listener. With an empty list, shows and banners fail at once through their listeners.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brineria.gameworks_adsdk.data.GWADLocalData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the ad plug-ins named by GWADLocalData.getAdSrv() and hands the manager's calls to them:
 * preloads go to every plug-in, shows and banners to the first one.
 */
public class GWADSDKFactory {
    private static GWADSDKFactory Instance = null;
    /**
     * Static and separate from Instance, so clearing Instance leaves the plug-ins created so far
     * in place.
     */
    private static final Map<String, IGameworksADTemplate> sdks = new HashMap<>();

    public static GWADSDKFactory getInstance() {
        if (Instance == null) {
            Instance = new GWADSDKFactory();
        }
        return Instance;
    }

    /**
     * The plug-in of this class name, created once, so that its lifecycle calls reach the object
     * that initComponents set up.
     */
    public static synchronized IGameworksADTemplate getCustomADSDK(String name) {
        // Synchronized so two threads asking for the same new name get one object.
        IGameworksADTemplate sdk = sdks.get(name);
        if (sdk == null) {
            try {
                // Needs a public no-argument constructor. A missing class, a throwing constructor
                // or a class that is not an IGameworksADTemplate all surface as
                // IllegalArgumentException.
                sdk = (IGameworksADTemplate) Class.forName(name).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create AD plugin " + name, e);
            }
            sdks.put(name, sdk);
        }
        return sdk;
    }

    private static IGameworksADTemplate firstSDK() {
        List<String> names = GWADLocalData.GetInstance().getAdSrv();
        // Only the first name is used; with AD_SRV "A,B", B is preloaded but never asked to show.
        return names.isEmpty() ? null : getCustomADSDK(names.get(0));
    }

    public void preloadAd(Activity activity, IGameworksADPreloadListener listener) {
        for (String name : GWADLocalData.GetInstance().getAdSrv()) {
            // A name that cannot be created throws here and stops the loop, so later plug-ins are
            // not preloaded.
            getCustomADSDK(name).preload(activity, listener);
        }
    }

    public void showAd(Activity activity, String adType, IGameworksADShowListener showListener,
                       IGameworksADRewardListener rewardListener) {
        // Wrapped before the plug-in check, so even the "no AD plugin" failure is tracked as
        // onShowFailed.
        IGameworksADShowListener tracked = trackShow(adType, showListener);
        IGameworksADTemplate sdk = firstSDK();
        if (sdk == null) {
            // Called at once on the caller's thread; showListener may be null because the wrapper
            // checks it.
            tracked.onShowFailed("fail", "no AD plugin");
            return;
        }
        sdk.showAd(activity, adType, tracked, rewardListener);
    }

    /**
     * Reports each show callback to the manager's event track listener, then to the listener.
     */
    private IGameworksADShowListener trackShow(final String adType, final IGameworksADShowListener listener) {
        return new IGameworksADShowListener() {
            @Override
            public void onShowSuccess(String message) {
                track("onShowSuccess", adType);
                if (listener != null) listener.onShowSuccess(message);
            }

            @Override
            public void onShowFailed(String message, String errorLog) {
                track("onShowFailed", adType);
                if (listener != null) listener.onShowFailed(message, errorLog);
            }

            @Override
            public void onADComplete(String message) {
                track("onADComplete", adType);
                if (listener != null) listener.onADComplete(message);
            }

            @Override
            public void onADClose(String message) {
                track("onADClose", adType);
                if (listener != null) listener.onADClose(message);
            }
        };
    }

    private static void track(String event, String adType) {
        // Read at each event, so a track listener set after the show began still hears the later
        // events.
        IGameworksAdEventTrackListener listener = GWADManager.GetInstance().adEventTrackListener;
        if (listener != null) {
            listener.onAdEvent(event, adType);
        }
    }

    public void setBannerLayoutGravity(int gravity) {
        GWADBannerManager.GetInstance().setGravity(gravity);
    }

    public void showBannerAd(Activity activity, IGameworksADBannerListener listener) {
        IGameworksADTemplate sdk = firstSDK();
        if (sdk == null) {
            // Unlike showAd, a banner failure is not tracked, and the listener is null-checked
            // here.
            if (listener != null) listener.onBannerShowFailed("fail", "no AD plugin");
            return;
        }
        // The container is created and laid over this activity's content on first use.
        sdk.showBanner(activity, GWADBannerManager.GetInstance().getBannerContainer(activity), listener);
    }

    public void closeBannerAd(Activity activity) {
        IGameworksADTemplate sdk = firstSDK();
        if (sdk != null) {
            sdk.closeBanner(activity);
        }
    }

    public void reloadBanner(Activity activity) {
        closeBannerAd(activity);
        // Reuses the banner listener registered on the manager.
        showBannerAd(activity, GWADManager.GetInstance().bannerListener);
    }

    /**
     * A dialog listing test actions that call the manager.
     */
    public void showTestPanel(final Activity activity) {
        // The index picks the action: 0 interstitial, 1 video, 2 show banner, anything else hides
        // the banner.
        String[] items = {"Interstitial", "Video", "Show banner", "Hide banner"};
        new AlertDialog.Builder(activity).setTitle("GWAD Test Panel")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GWADManager manager = GWADManager.GetInstance();
                        if (which == 0) manager.showInterstitialAd(activity);
                        else if (which == 1) manager.showVideoAd(activity);
                        else if (which == 2) manager.showBannerAd(activity);
                        else manager.hideBannerAd(activity);
                    }
                }).show();
    }
}
