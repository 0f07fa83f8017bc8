/*
 * Requests the runtime permissions the manifest declares that are not yet granted, and reports the
 * outcome to a PermissionListener. When nothing is missing, the listener is called at once with
 * the full requested list. Otherwise a fragment with no view is attached synchronously and makes
 * the request. On the result it removes itself and reports success, permanent denial or plain
 * denial. A separate helper opens the app's system settings page.
 */
package com.brineria.gwjniutils.gwcoreutils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    static final String FRAGMENT_TAG = "AndPermission";
    private static final int REQUEST_CODE = 0x616e;

    /**
     * Requests every permission of the app's manifest that is not granted yet; the answer reaches
     * the listener through a headless fragment added to the activity.
     */
    public static void autoRequestPermission(Activity activity, PermissionListener listener) {
        List<String> requested = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        // A lookup failure leaves requested empty, which leads straight to onSucceed with an empty
        // list.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                requested.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        for (String permission : requested) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Passes requested, not missing: with nothing missing, every requested permission is
            // granted.
            listener.onSucceed(requested);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.listener = listener;
        // commitNow attaches the fragment before the next line, and the fragment must be attached
        // to request permissions.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void showPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static class PermissionFragment extends Fragment {
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            List<String> alwaysDenied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // After a denial, a false rationale answer means the system will not ask
                    // again, so the permission counts as always denied.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        alwaysDenied.add(permissions[i]);
                    }
                }
            }
            // Removed before the listener runs; commitAllowingStateLoss lets the removal go
            // through even after the activity state was saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) {
                return;
            }
            // Always-denied wins: with A always denied and B plainly denied, only
            // onAlwaysDenied([A]) is called and B goes unreported.
            if (denied.isEmpty()) {
                listener.onSucceed(Arrays.asList(permissions));
            } else if (!alwaysDenied.isEmpty()) {
                listener.onAlwaysDenied(alwaysDenied);
            } else {
                listener.onFailed(denied);
            }
        }
    }
}
