/*
 * Callbacks for a shown ad: success, failure with error log, completion, close.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener {
    void onShowSuccess(String message);

    void onShowFailed(String message, String errorLog);

    void onADComplete(String message);

    void onADClose(String message);
}
