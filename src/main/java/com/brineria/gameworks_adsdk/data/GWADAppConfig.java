package com.brineria.gameworks_adsdk.data;

import android.app.Activity;

import com.brineria.gwjniutils.gwcoreutils.apk.GWApkUtils;

/**
 * The app's ad settings from its manifest meta-data: GWAD_TEST_BUILD ("true") and
 * GWAD_LOADER_MODE, an int written "string:9000" (0 when absent; -1 disables ads, 9000 skips them).
 */
public class GWADAppConfig {
    private static GWADAppConfig Instance = null;

    private boolean testBuild = false;

    public static GWADAppConfig GetInstance() {
        if (Instance == null) {
            Instance = new GWADAppConfig();
        }
        return Instance;
    }

    public void readConfig(Activity activity) {
        testBuild = "true".equalsIgnoreCase(GWApkUtils.GetManifestInfo(activity, "GWAD_TEST_BUILD"));
    }

    public boolean isTestBuild() {
        return testBuild;
    }

    public int getLoaderMode(Activity activity) {
        return Integer.parseInt(GWApkUtils.GetManifestInfo(activity, "GWAD_LOADER_MODE", "0").trim());
    }
}
