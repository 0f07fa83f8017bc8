/*
 * Runs an ad SDK from one shared instance. initialize stores the activity, starts the banner
 * manager and asks for permissions. Whatever the permission result, it then reads the app and
 * local configuration and requests the network configuration. When that request calls back, each
 * listed ad plugin is built by the factory and set up on the UI thread, and a preload is posted
 * two seconds later. The banner, interstitial and video show methods check the loader mode, apply
 * rate limits and then hand off to the factory with the listeners stored by the setters. The
 * activity lifecycle methods pass each event to every listed plugin and keep currentActivity up to
 * date.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.brineria.gameworks_adsdk.utils.NetworkChecker;
import com.brineria.gwjniutils.gwcoreutils.permission.AndPermission;
import com.brineria.gwjniutils.gwcoreutils.permission.PermissionListener;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.List;

public class GWADManager {
    /**
     * Null until initialize runs; initialize, onActivityStart and onActivityResume replace it.
     * getActivity returns it for UI-thread posting, plugin setup and property writes.
     */
    Activity                                            currentActivity;
    /**
     * The listeners are stored only by the setters below and passed into the factory; this class
     * null-checks showListener and rewardListener before calling them.
     */
    IGameworksADShowListener                            showListener;
    IGameworksADBannerListener                          bannerListener;
    IGameworksADRewardListener                          rewardListener;
    IGameworksADPreloadListener                         preloadListener;
    IGameworksAdEventTrackListener                      adEventTrackListener;


    private static GWADManager Instance = null;

    /**
     * Creates the shared instance on the first call. Because the constructor is public, other
     * instances can exist, each with its own separate state.
     */
    public static GWADManager GetInstance(){
        if(Instance == null){
            Instance = new GWADManager();
        }
        return Instance;
    }
    /**
     * Data
     */
    private boolean                     isAppValid                  = false;
    /**
     * Set as soon as initialize is entered, before permissions or configuration finish, so it
     * means initialize has run, not that the plugins are ready.
     */
    private boolean                     isSDKInitialized            = false;    //sdk是否初始化成功
    private boolean                     isTestMode                  = false;
    private boolean                     isPreloading                = false;    // 是否在缓存
    private boolean                     isPreloaded                 = false;    // 是否缓存成功
    private boolean                     isNetworkConfigFetched      = false;
    /**
     * Number of mobile-data confirmations left before the video dialog is skipped. It starts at 3,
     * is replaced by the stored "4G_AD_DISMISS" property at preload, and drops by one on each
     * "watch" press.
     */
    private int                         disableTimes                = 3;

    /**
     * UI
     */
    private MaterialDialog wifiCheckDialog                          = null;

    /**
     * 视频，插屏设置的禁用时间
     */
    private final long                  mInstInterval               = 10000;
    /**
     * Both intervals are in milliseconds, so 10000 is a 10 second minimum between two shows of the
     * same kind.
     */
    private final long                  mRewardInterval             = 10000;
    /**
     * Time of the last show. Starting at 0 lets the first show pass, because the current time
     * minus 0 is far above 10000.
     */
    private              long           mInstTime                   = 0;
    private              long           mRewardVideoTime            = 0;

    /**
     * Constructor
     */
    public GWADManager(){
        super();
    }

    /**
     * synchronized plus the flag makes repeat calls do nothing. The banner manager is set up
     * before the flag is set.
     */
    public synchronized void initialize(final Activity activity) {
        if (isSDKInitialized) {
            return;
        }
        GWADBannerManager.GetInstance().initialize();
        isSDKInitialized = true;
        currentActivity = activity;
        // Loading goes on inside the permission callback, not here.
        this.requestPermission(activity);
    }
    private void requestPermission(final Activity activity) {
        // All three outcomes call loadSDKInstances, so loading goes ahead whether or not
        // permissions are granted. A denial shows a toast first, and a permanent denial opens the
        // settings screen first.
        AndPermission.autoRequestPermission(activity, new PermissionListener() {
            @Override
            public void onSucceed(List<String> permissions) {
                // 权限申请成功回调。
                GLog.Log("应用成功获取权限，继续请求内容");
                loadSDKInstances(activity);
            }
            @Override
            public void onFailed(List<String> permissions) {
                // 权限申请失败回调。
                showToast(activity, "存储权限申请被拒绝，应用程序可能无法正常启动");
                loadSDKInstances(activity);
            }
            @Override
            public void onAlwaysDenied(List<String> permissions) {
                // 权限永久拒绝，跳转到设置界面进行权限设置
                GLog.Log("应用权限永久拒绝，跳出请求");
                AndPermission.showPermissionSettings(activity);
                loadSDKInstances(activity);
                return;
            }
        });
    }

    private  void loadSDKInstances(final Activity activity){
        // Both configurations are read before the network request, because the callback later
        // relies on them for getAdSrv and the loader mode.
        GWADAppConfig.GetInstance().readConfig(activity);

        GWADLocalData.GetInstance().readConfig(activity);
        // The callback may arrive on any thread, so it moves to the UI thread before touching
        // plugins.
        GWADLocalData.GetInstance().requestNetworkConfig(new IGameworksADRequestCallback() {
            @Override
            public void Invoke() {
                getCustomSDKOnUIThread();
            }
        });
    }
    private void showToast(final Activity context, final CharSequence text) {
        // A null context or null text skips the toast without error.
        if (context == null || text == null) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context , text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCustomSDKOnUIThread()
    {
        // Uses getActivity instead of the activity passed in, so the work targets whichever
        // activity is current when the configuration returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _getCustomSDK();
            }
        });
    }
    private void _getCustomSDK()
    {
        // enableDebugOutput sets isTestMode here, before the plugins are created, so each plugin
        // below gets enableTestMode in a test build.
        if(GWADAppConfig.GetInstance().isTestBuild()){
            GWADBox.enableDebugOutput();
        }
        // The loader mode is only logged at this point; plugins are set up whatever the mode is.
        if(GWADAppConfig.GetInstance().getLoaderMode(getActivity()) == -1){
            GLog.LogWarning("[GWADManager]当前LoaderMode 为 GWADAppConfig.ADLOADER_MODE_DISABLED");
        }
        if(GWADAppConfig.GetInstance().getLoaderMode(getActivity()) == 9000){
            GLog.LogWarning("[GWADManager]当前LoaderMode 为 GWADAppConfig.ADLOADER_MODE_ALLSKIP");
        }
        List<String> adSDKNames = GWADLocalData.GetInstance().getAdSrv();
        GLog.Log(String.format("[GWADManager]Local AD PLUGINS :%s",FrameworkUtils.StringJoin(",", adSDKNames)));
        // Each name from the local data is mapped to a plugin by the factory and set up with the
        // current activity.
        for (String adSDKName : adSDKNames) {
            IGameworksADTemplate sdk = GWADSDKFactory.getCustomADSDK(adSDKName);
            if(isTestMode) {
                sdk.enableTestMode();
            }
            sdk.initComponents(getActivity());
        }
        // Set only after every plugin's initComponents has returned.
        isNetworkConfigFetched = true;
        GWADLocalData.GetInstance().writeAllProperty(getActivity());
        // new Handler() binds to the current thread's looper. This runs inside runOnUiThread, so
        // preload_Internal runs on the main thread 2000 ms later.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                preload_Internal();
            }
        };
        handler.postDelayed(r, 2000);
    }

    private void preload_Internal(){
        // The listener only logs each preload event and keeps no state.
        preloadAd(getActivity(), new IGameworksADPreloadListener(){
            @Override
            public void onPreloadSuccess(String message){
                GLog.Log(String.format("GWADManager::preloadAd - onPreloadSuccess %s", message));
            }

            @Override
            public void onPreloadFailed(String message, String errorLog){
                GLog.Log(String.format("GWADManager::preloadAd - onPreloadFailed %s %s", message, errorLog));
            }

            @Override
            public void onInstADLoaded(String json){
                GLog.Log(String.format("GWADManager::preloadAd - onInstADLoaded %s", json));
            }

            @Override
            public void onVideoADLoaded(String message){
                GLog.Log(String.format("GWADManager::preloadAd - onVideoADLoaded %s", message));
            }
            @Override
            public void onBannerLoaded(String message) { GLog.Log(String.format("GWADManager::preloadAd - onBannerLoaded %s", message)); };


        });

    }

    /**
     * Turns on GLog and marks test mode. Plugins get test mode only if this runs before
     * _getCustomSDK sets them up.
     */
    public void enableDebugOutput(){
        /// 开启GLog输出
        GLog.EnableDebugOutput(true);
        isTestMode = true;
    }

    public PackageManager getPackageManager(){
        // currentActivity must already be set, by initialize or a lifecycle call, before this is
        // used.
        return this.currentActivity.getApplicationContext().getPackageManager();
    }

    /**
     * 开始预缓存视频和插屏广告
     * @param activity
     * @param preLoadListener
     */
    private void preloadAd(Activity activity, IGameworksADPreloadListener preLoadListener){
        // Returns silently, apart from the log, if initialize has not been entered.
        if (!isSDKInitialized) {
            GLog.LogError("Please call GWADManager preload. initialize first");
            return;
        }

        // Parses the stored confirmation count; if the property is absent, "3" gives the same
        // default as the field.
        this.disableTimes = Integer.valueOf(GWADLocalData.GetInstance().readProperty("4G_AD_DISMISS", "3"));

        this.preload(activity, preLoadListener);
    }

    /**
     * 设置banner listener
     * @param bannerListener
     */
    public void setBannerListener(final IGameworksADBannerListener bannerListener){
        this.bannerListener = bannerListener;
    }

    /**
     * 设置ad listener
     * @param showListener
     */
    public void setAdListener(final IGameworksADShowListener showListener){
        this.showListener = showListener;
    }

    /**
     * 设置reward listener
     * @param rewardListener
     */
    public void setRewardListener(final IGameworksADRewardListener rewardListener){
        this.rewardListener = rewardListener;
    }

    /**
     * 设置kpi event track listener
     * @param adEventTrackListener
     */
    public void setAdEventTrackListener(IGameworksAdEventTrackListener adEventTrackListener) {
        this.adEventTrackListener = adEventTrackListener;
    }

    /**
     * preload cache
     * @param activity
     * @param preloadListener
     */
    synchronized private void preload(Activity activity, final IGameworksADPreloadListener preloadListener){
        // Both flags are set before the mode check, so disabled and all-skip modes also count as
        // preloaded.
        this.isPreloading = true;

        this.isPreloaded  = true;

        // Modes -1 and 9000 return here, so the factory preload never runs in those modes.
        if(GWADAppConfig.GetInstance().getLoaderMode(activity) == -1){
            return;
        }
        if(GWADAppConfig.GetInstance().getLoaderMode(activity) == 9000){
            return;
        }
        GWADSDKFactory.getInstance().preloadAd(activity, preloadListener);
    }

    synchronized public void setBannerLayoutGravity(final int bannerGravity){
        GWADSDKFactory.getInstance().setBannerLayoutGravity(bannerGravity);
    }

    synchronized public void showBannerAd(final Activity activity) {
        // Only mode -1 blocks banners; all-skip mode 9000 still shows them.
        if(GWADAppConfig.GetInstance().getLoaderMode(activity) == -1){
            return;
        }

        GWADSDKFactory.getInstance().showBannerAd(activity, bannerListener);
    }

    synchronized public void hideBannerAd(final Activity activity){
        if(GWADAppConfig.GetInstance().getLoaderMode(activity) == -1){
            return;
        }
        GWADSDKFactory.getInstance().closeBannerAd(activity);
    }

    synchronized public void reloadBannerAd(final Activity activity){
        if(GWADAppConfig.GetInstance().getLoaderMode(activity) == -1){
            return;
        }
        GWADSDKFactory.getInstance().reloadBanner(activity);
    }

    /*
    执行广告跳过逻辑，该逻辑将通过回调，实现播放完成的通知，请注意该接口可能有CPM无效点击的风险
     */
    synchronized public void showInterstitialAd(final Activity pActivity) {
        // All-skip mode reports success without showing anything, so the caller carries on as if
        // the ad had played.
        if(GWADAppConfig.GetInstance().getLoaderMode(pActivity) == 9000){
            //正式代码中，应该去除log
            GLog.LogWarning("[GWADManager] Current Loader Mode = GWADAppConfig.ADLOADER_MODE_ALLSKIP, skip ad");
            if (showListener != null) {
                showListener.onShowSuccess("ok");
            }
            return;
        }

        // Disabled mode reports a failure instead of staying silent.
        if(GWADAppConfig.GetInstance().getLoaderMode(pActivity) == -1){
            if (showListener != null) {
                showListener.onShowFailed("fail", "ADLOADER DISABLED");
            }
            return;
        }


        // Stops only when both flags are false.
        if (!isSDKInitialized && !isPreloaded) {
            GLog.LogError("GWADManager::showInterstitialAd() - Please call GWADManager preload. initialize first");
            return;
        }

        GLog.Log("GWADManager::showInterstitialAd() - Calling showInterstitialAd");

        // Saves all local properties before each interstitial attempt.
        GWADLocalData.GetInstance().writeAllProperty(getActivity());


        try {
            // Example: last show at 5000 and now 14000 gives 9000, which is not above 10000, so
            // the show is rejected with a failure; at 15001 the gap is 10001 and the show goes
            // ahead.
            if(System.currentTimeMillis()- mInstTime >mInstInterval){
                GWADSDKFactory.getInstance().showAd(pActivity, "inst", showListener, null);
                // The time is recorded only after showAd returns without throwing, so a failed
                // call does not start a new interval.
                mInstTime=System.currentTimeMillis();
            }else{
                if (showListener != null) {
                    showListener.onShowFailed("fail", "两个插屏广告间隔事件太短，跳过这次展示，每次广告展示不要短于10秒钟");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (showListener != null) {
                showListener.onShowFailed("fail", "error");
            }
        }
    }

    // 传入播放视频结束回调，等
    synchronized public void showVideoAd(final Activity pActivity) {
        // Closes any dialog left from an earlier call before deciding again.
        if(wifiCheckDialog != null){
            wifiCheckDialog.dismiss();
            wifiCheckDialog = null;
        }
        // All-skip mode sends success, complete and close in that order, as if the video had
        // played to the end.
        if(GWADAppConfig.GetInstance().getLoaderMode(pActivity) == 9000){
            //正式代码中，应该去除log
            GLog.LogWarning("[GWADManager] Current Loader Mode = GWADAppConfig.ADLOADER_MODE_ALLSKIP, skip ad");
            if (showListener != null) {
                showListener.onShowSuccess("ok");
                showListener.onADComplete("ok");
                showListener.onADClose("ok");
            }
            return;
        }

        if(GWADAppConfig.GetInstance().getLoaderMode(pActivity) == -1){
            if (showListener != null) {
                showListener.onShowFailed("fail", "ADLOADER DISABLED");
            }
            return;
        }

        // Uses <=, so a gap of exactly 10000 ms is rejected too. Unlike the interstitial path, the
        // time below is recorded before playback and even if the user cancels the dialog.
        if(System.currentTimeMillis()-mRewardVideoTime <=mRewardInterval){
            if (showListener != null) {
                showListener.onShowFailed("fail", "两个视屏广告间隔事件太短，跳过这次展示，每次广告展示不要短于10秒钟");
            }
            return;
        }

        mRewardVideoTime=System.currentTimeMillis();
        //如果禁用次数低于0，就设置为0
        if (disableTimes < 0) disableTimes = 0;

        // 确认次数已用完且不在wifi下时，不再弹窗，直接播放
        if (disableTimes <= 0 && showListener != null && NetworkChecker.isNetworkWifi(pActivity) == false) {
            showVideoAdInternal(pActivity);
            return;
        }

        // Reset so the dismiss listener can tell a button press from a dismissal by outside tap or
        // back.
        isBtnClicked = false;
        pActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // Wifi is checked again on the UI thread; on wifi the video plays without a
                // prompt.
                if(NetworkChecker.isNetworkWifi(pActivity) == false){
                    MaterialDialog dialog = new MaterialDialog(pActivity).
                            setTitle("提示").
                            setMessage("您当前可能处在移动数据网络环境下，\n播放视频广告会消耗数据流量，要继续观看吗？");

                    // An outside tap closes the dialog with isBtnClicked still false, so onDismiss
                    // reports the cancel.
                    dialog. setCanceledOnTouchOutside(true).
                            setPositiveButton("观看", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is set before dismiss so that onDismiss does not
                                    // send a second callback.
                                    isBtnClicked = true;
                                    // The lower count is stored under "4G_AD_DISMISS" and written
                                    // out, so it lasts into the next preload. Example: from 3,
                                    // three confirmations reach 0, and later mobile-data shows
                                    // skip the dialog.
                                    disableTimes--;
                                    dialog.dismiss();
                                    GWADLocalData.GetInstance().writeProperty("4G_AD_DISMISS", Integer.toString(disableTimes));
                                    GWADLocalData.GetInstance().writeAllProperty(getActivity());
                                    showVideoAdInternal(pActivity);
                                }
                            }).
                            setNegativeButton("离开", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Leaving sends exactly one failure callback, because the flag
                                    // stops onDismiss from sending another.
                                    isBtnClicked = true;
                                    dialog.dismiss();
                                    if(showListener != null) {
                                        showListener.onShowFailed("fail", "not wifi, user cancel");
                                    }
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 取消按钮，回调接口
                            if (showListener != null && isBtnClicked == false) {
                                showListener.onShowFailed("fail", "not wifi, user cancel");
                            }
                        }
                    });
                    dialog.show();
                }else{
                    showVideoAdInternal(pActivity);
                }
            }
        });
    }
    /**
     * Shared between showVideoAd and its dialog callbacks, which all run for one dialog at a time.
     */
    private boolean isBtnClicked = false;
    private void showVideoAdInternal(final Activity pActivity){
        if (!isSDKInitialized && !isPreloaded) {
            GLog.LogError("GWADManager::showVideoAd() - Please call GWADManager preload. initialize first");
            return;
        }

        GLog.Log("GWADManager::showVideoAd() - Calling showVideoAd");
        try{
            // The type key "video" passes both listeners; an exception is reported to each
            // listener that is set.
            GWADSDKFactory.getInstance().showAd(pActivity, "video", showListener, rewardListener);
        } catch (Exception e){
            e.printStackTrace();
            if (showListener != null){
                showListener.onShowFailed("fail", "error");
            }
            if (rewardListener != null){
                rewardListener.onADRewardFailed("fail", "error");
            }
        }

    }

    /**
     * 测试菜单，显示测试菜单
     */
    public synchronized void showTestPanel(final Activity pActivity) {
        // The panel is opened on the UI thread of the activity passed in.
        if (!isSDKInitialized && !isPreloaded) {
            GLog.LogError("GWADManager::showTestPanel() - Please call GWADManager preload. initialize first");
            return;
        }
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GWADSDKFactory.getInstance().showTestPanel(pActivity);
            }
        });
    }

    public Activity getActivity(){
        return currentActivity;
    }
    public void onActivityStart(Activity activity){
        // Start and resume make the given activity current for later getActivity calls.
        currentActivity = activity;
        // An exception from any plugin ends the loop and is swallowed, so the plugins after it do
        // not get the event.
        try{
            List<String>adSDKNames = GWADLocalData.GetInstance().getAdSrv();
            for(String adSDKName : adSDKNames){
                IGameworksADTemplate sdk = GWADSDKFactory.getCustomADSDK(adSDKName);
                sdk.onActivityStart(activity);
            }
        }catch(Exception e){
        }
    }
    /**
     * Stop, pause and destroy only pass the event on; they leave currentActivity unchanged.
     */
    public void onActivityStop(Activity activity){
        try{
            List<String>adSDKNames = GWADLocalData.GetInstance().getAdSrv();
            for(String adSDKName : adSDKNames){
                IGameworksADTemplate sdk = GWADSDKFactory.getCustomADSDK(adSDKName);
                sdk.onActivityStop(activity);
            }
        }catch(Exception e){
        }

    }
    public void onActivityPause(Activity activity){
        try{
            List<String>adSDKNames = GWADLocalData.GetInstance().getAdSrv();
            for(String adSDKName : adSDKNames){
                IGameworksADTemplate sdk = GWADSDKFactory.getCustomADSDK(adSDKName);
                sdk.onActivityPause(activity);
            }
        }catch(Exception e){
        }

    }
    /**
     * Same pattern as start: the activity becomes current, then the event goes to each plugin in
     * list order.
     */
    public void onActivityResume(Activity activity){
        currentActivity = activity;
        try{
            List<String>adSDKNames = GWADLocalData.GetInstance().getAdSrv();
            for(String adSDKName : adSDKNames){
                IGameworksADTemplate sdk = GWADSDKFactory.getCustomADSDK(adSDKName);
                sdk.onActivityResume(activity);
            }
        }catch(Exception e){
        }

    }
    /**
     * Plugins get destroy in the same order as getAdSrv lists them.
     */
    public void onActivityDestroy(Activity activity){
        try{
            List<String>adSDKNames = GWADLocalData.GetInstance().getAdSrv();
            for(String adSDKName : adSDKNames){
                IGameworksADTemplate sdk = GWADSDKFactory.getCustomADSDK(adSDKName);
                sdk.onActivityDestroy(activity);
            }
        }catch(Exception e){
        }

    }



    //增加任务分发接口
    public void runOnMainThread(Runnable runnable){
        // A null runnable is ignored.
        if(runnable == null)
        {
            return;
        }
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is posted to the main looper and runs later.
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            runnable.run();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
