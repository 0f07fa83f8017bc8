/*
 * A no-argument callback run when a request has finished.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRequestCallback {
    void Invoke();
}
