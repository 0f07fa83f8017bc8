/*
 * Banner show outcome: success message, or failure message plus error log.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener {
    void onBannerShowSuccess(String message);

    void onBannerShowFailed(String message, String errorLog);
}
