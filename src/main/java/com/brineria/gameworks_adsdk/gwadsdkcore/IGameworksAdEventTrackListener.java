package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksAdEventTrackListener {
    /**
     * @param event  the show callback heard: "onShowSuccess", "onShowFailed", "onADComplete" or
     *               "onADClose"
     * @param adType "inst" or "video"
     */
    void onAdEvent(String event, String adType);
}
