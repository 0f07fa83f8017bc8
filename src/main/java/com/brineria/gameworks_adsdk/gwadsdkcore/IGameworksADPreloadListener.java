/*
 * Preload outcome callbacks, plus notices when an interstitial, video or banner has loaded.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADPreloadListener {
    void onPreloadSuccess(String message);

    void onPreloadFailed(String message, String errorLog);

    void onInstADLoaded(String json);

    void onVideoADLoaded(String message);

    void onBannerLoaded(String message);
}
