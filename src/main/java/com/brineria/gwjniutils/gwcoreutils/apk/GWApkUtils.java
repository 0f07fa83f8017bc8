/*
 * Gives a native core library access to Android package and APK data. It reads manifest meta-data
 * strings, lists installed packages and reads raw bytes from assets or from entries inside the
 * app's own APK zip. It also passes the current activity to native code. The static initializer
 * loads the library before any native method here is used. execSetContext stores the activity in a
 * static field and hands it to native code; execApplicationQuit later finishes that same activity
 * before the native quit, and skips the finish if no activity was ever set.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GWApkUtils {

    /**
     * Written only by execSetContext and read by execApplicationQuit; null until the first set
     * call.
     */
    private static Activity currentActivity;

    static {
        // Runs once, when the class is first initialized, so the native methods declared below
        // resolve against the library loaded here.
        NDKUtils.loadLibraryByName("gwcore");
    }

    /**
     * Reads keyName from the application's manifest meta-data. A value starting with "string:", in
     * any case, loses that prefix, so "String:abc" gives "abc". Any exception is swallowed and the
     * current value of info is returned. For example, a null metaData bundle causes a
     * NullPointerException, which yields defVal.
     */
    public static String GetManifestInfo(Activity context, String keyName, String defVal)
    {
        String info = defVal;
        try {
            Context appContext = context.getApplicationContext();
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            info = bundle.getString(keyName, defVal);
            // Lower-casing is used only for the test; the substring is taken from the original
            // value, so the rest keeps its case.
            if (info.toLowerCase().startsWith("string:"))
                info = info.substring("string:".length());
        } catch (Exception e) {
        }
        return info;
    }

    public static String GetManifestInfo(Activity context, String keyName)
    {
        // An empty default means callers get "" rather than null when the key is absent.
        return GetManifestInfo(context, keyName, "");
    }

    public static void execSetContext(Activity activity) {
        currentActivity = activity;
        nativeSetContext(activity);
    }

    public static void execApplicationQuit() {
        if (currentActivity != null)
            currentActivity.finish();
        nativeExecApplicationQuit();
    }


    // Get Installed APK List
    public static List<ApplicationInfo> getInstalledAPKList(Context context) {
        // GET_META_DATA fills each returned ApplicationInfo.metaData, at the cost of a larger
        // result.
        PackageManager pacMan = context.getPackageManager();
        return pacMan
                .getInstalledApplications(PackageManager.GET_META_DATA);
    }

    public static native int execAddonVerify(byte[] encryptedBin, int length,
                                                   byte[] key, int keylen);

    public static native String nativeGetSignature(Context context);

    /**
     * Case-insensitive linear scan over every installed application; a null packageName throws
     * NullPointerException at the comparison.
     */
    public static boolean isAppOnDevice(Context context, String packageName) {
        List<ApplicationInfo> list = GWApkUtils.getInstalledAPKList(context);
        for (ApplicationInfo e : list) {
            if (e.packageName.toLowerCase()
                    .equals(packageName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static String getAPKSelfPath(Context context) {
        if (context == null)
            return null;
        ApplicationInfo appinfo = context.getApplicationInfo();
        // sourceDir is the path of the installed base APK, the same file getDataFromAPK opens as a
        // zip.
        return appinfo.sourceDir;
    }

    /**
     * Reads one asset fully into memory in 1024-byte chunks. It returns null when context is null
     * or when any exception occurs, such as a missing asset, after printing the stack trace.
     */
    public static byte[] getDataFromAssets(Context context, String inFile) {
        if (context == null)
            return null;
        InputStream is = null;
        try {
            AssetManager am = context.getResources().getAssets();
            is = am.open(inFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            while ((read = is.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            baos.close();
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static native void nativeSetContext(Activity activity);

    private static native void nativeExecApplicationQuit();

    public static byte[] getDataFromAPK(Context context,
                                              String filePrefix) {
        // A maxSize of -1 selects the unbounded read branch.
        return getDataFromAPK(context, filePrefix, -1);
    }

    public static byte[] getDexFromAPK(Context context) {
        // Caps the read at 5 * 1024 = 5120 bytes.
        return getDataFromAPK(context, "classes.dex", 5 * 1024);
    }

    /**
     * Opens the installed APK as a zip and returns the bytes of the first entry, in enumeration
     * order, whose name starts with filePrefix. It returns null when context is null, when no
     * entry matches, or when an IOException occurs. Any maxSize other than -1 truncates the result
     * to that many bytes, so 0 gives an empty array.
     */
    public static byte[] getDataFromAPK(Context context,
                                              String filePrefix, int maxSize) {
        if (context == null)
            return null;
        String apkName = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;

        try {
            zipfile = new ZipFile(apkName);

            for (Enumeration entries = zipfile.entries(); entries
                    .hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Prefix match, so a prefix such as "lib/" takes whichever matching entry the
                // enumeration reaches first.
                if (entry.getName().startsWith(filePrefix)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int sz = 0;
                    BufferedInputStream bis = new BufferedInputStream(
                            zipfile.getInputStream(entry));
                    byte[] buf = new byte[1024];
                    int read = 0;

                    if (maxSize == -1) {
                        while ((read = bis.read(buf)) != -1) {
                            baos.write(buf, 0, read);
                        }
                    } else {
                        while ((read = bis.read(buf)) != -1) {
                            if (sz >= maxSize)
                                break;

                            // With maxSize 5120 and full 1024-byte reads, five chunks are written
                            // and sz reaches 5120, so the next read breaks. If sz is 4900 and a
                            // read returns 700, only 220 bytes are written.
                            baos.write(buf, 0, Math.min(read, maxSize - sz));
                            // sz counts bytes read, not written, so it can pass maxSize; for
                            // example 4900 + 700 = 5600. It only drives the break test above.
                            sz += read;
                        }
                    }
                    // Returning from inside try still runs the finally block, so the zip is closed
                    // on this path too.
                    return baos.toByteArray();
                }
            }
        } catch (IOException ex) {
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

}
