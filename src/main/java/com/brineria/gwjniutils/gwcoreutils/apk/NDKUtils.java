package com.brineria.gwjniutils.gwcoreutils.apk;

import android.util.Log;

public class NDKUtils {

    private static final String TAG = "NDKUtils";

    private static ILibLoader libLoader = new ILibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    /**
     * A library that fails to load is logged, not thrown, so the pure-Java parts of the callers
     * still work; their native methods then throw UnsatisfiedLinkError when called.
     */
    public static void loadLibraryByName(String libName) {
        try {
            libLoader.loadLibrary(libName);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "Failed to load library " + libName, e);
        }
    }
}
