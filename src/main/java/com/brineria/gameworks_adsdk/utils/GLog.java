package com.brineria.gameworks_adsdk.utils;

import android.util.Log;

/**
 * The SDK's log under one tag. Log and LogWarning print only once debug output is enabled;
 * LogError always prints.
 */
public class GLog {
    private static final String TAG = "GWADSDK";
    private static boolean debugOutput = false;

    public static void EnableDebugOutput(boolean enable) {
        debugOutput = enable;
    }

    public static void Log(String message) {
        if (debugOutput) {
            Log.d(TAG, message);
        }
    }

    public static void LogWarning(String message) {
        if (debugOutput) {
            Log.w(TAG, message);
        }
    }

    public static void LogError(String message) {
        Log.e(TAG, message);
    }
}
