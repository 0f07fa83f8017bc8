/*
 * Holds the SDK's key/value properties in memory, seeded from the app's SharedPreferences, and
 * decides which ad plug-in classes to load. readConfig must run first: it replaces the map with
 * the saved preferences and reads the GWAD_SRV and GWAD_CONFIG_URL meta-data. requestNetworkConfig
 * can then merge a remote JSON object into the same map from a background thread. That is why
 * every access to the map is synchronized on the instance. writeProperty changes only memory, and
 * writeAllProperty persists the whole map.
 */
package com.brineria.gameworks_adsdk.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRequestCallback;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.brineria.gwjniutils.gwcoreutils.apk.GWApkUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Saved properties (SharedPreferences) and the ad plug-in list: meta-data GWAD_SRV, the plug-ins'
 * class names separated by commas, unless the network config at GWAD_CONFIG_URL set AD_SRV.
 */
public class GWADLocalData {
    private static final String PREFS_NAME = "GWADLocalData";
    private static GWADLocalData Instance = null;

    /**
     * Every value is a String; saved preferences of other types are converted when readConfig
     * loads them.
     */
    private final Map<String, String> properties = new HashMap<>();
    private String localAdSrv = "";
    private String configUrl = "";

    public static GWADLocalData GetInstance() {
        if (Instance == null) {
            Instance = new GWADLocalData();
        }
        return Instance;
    }

    public synchronized void readConfig(Activity activity) {
        properties.clear();
        for (Map.Entry<String, ?> entry : prefs(activity).getAll().entrySet()) {
            // String.valueOf turns a saved int 3 into "3", so a later writeAllProperty stores it
            // back as a string.
            properties.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        localAdSrv = GWApkUtils.GetManifestInfo(activity, "GWAD_SRV");
        configUrl = GWApkUtils.GetManifestInfo(activity, "GWAD_CONFIG_URL");
    }

    public synchronized String readProperty(String key, String defaultValue) {
        String value = properties.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Memory only; nothing reaches SharedPreferences until writeAllProperty.
     */
    public synchronized void writeProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Writes every property, including entries that came from the network config; apply() commits
     * asynchronously.
     */
    public synchronized void writeAllProperty(Activity activity) {
        SharedPreferences.Editor editor = prefs(activity).edit();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public synchronized List<String> getAdSrv() {
        List<String> names = new ArrayList<>();
        // AD_SRV from saved or network properties overrides the manifest value. " A, ,B " splits
        // into " A", " ", "B ", and after trimming and dropping blanks gives [A, B].
        for (String name : readProperty("AD_SRV", localAdSrv).split(",")) {
            if (name.trim().length() > 0) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /**
     * Fetches the JSON object at GWAD_CONFIG_URL on a background thread and keeps each entry as a
     * property. The callback runs on that thread afterwards, also when there is no URL or the
     * request fails; the local config then stays.
     */
    public void requestNetworkConfig(final IGameworksADRequestCallback callback) {
        // Captured when the call is made, so the request uses the URL that readConfig last read.
        final String url = configUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (url != null && url.length() > 0) {
                    try {
                        JSONObject config = new JSONObject(fetch(url));
                        // All entries are put under the instance lock in one block, so a
                        // concurrent getAdSrv sees the map before or after the merge. Keys absent
                        // from the response keep their old values.
                        synchronized (GWADLocalData.this) {
                            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                // If an entry throws here, the loop stops and the entries already
                                // put stay in the map.
                                properties.put(key, config.getString(key));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as a timeout, a non-200 status or invalid JSON, is
                        // only logged, and the callback below still runs.
                        GLog.LogError("[GWADLocalData] network config failed: " + e);
                    }
                }
                // Runs on this worker thread, not the main thread.
                callback.Invoke();
            }
        }, "GWADNetworkConfig").start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Separate 5 s limits for connecting and for each read, so a server that never answers
        // ends in an exception instead of blocking the thread.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // Any status other than 200, such as 204 or 404, becomes an exception carrying the
            // code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception above.
            connection.disconnect();
        }
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
