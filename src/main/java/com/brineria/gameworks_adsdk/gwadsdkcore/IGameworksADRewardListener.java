/*
 * Reward outcome: success message, or failure message plus error log.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRewardListener {
    void onADRewardSuccess(String message);

    void onADRewardFailed(String message, String errorLog);
}
