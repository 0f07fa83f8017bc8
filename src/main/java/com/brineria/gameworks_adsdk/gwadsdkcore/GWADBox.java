/*
 * Static shortcut that turns on the ad manager's debug output.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public class GWADBox {

    public static void enableDebugOutput() {
        GWADManager.GetInstance().enableDebugOutput();
    }
}
