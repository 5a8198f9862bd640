/*
 * Runs a runtime-permission request from any context: request drops permissions already held,
 * finds a FragmentActivity, may show a rationale, then ask attaches a headless RequestFragment and
 * requests with a fresh code. The fragment stores the item and callback under that code and, on
 * the system's answer, calls permissionGranted or passes the denial to onDenied. onDenied may show
 * a dialog leading to the app's settings before it answers permissionDenied. The request-code
 * counter is static and shared by all requests.
 */
package cn.galbelor.aop.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for runtime permissions through the support library and answers the callback.
 * PermissionManager.with(context).request(item, callback): permissions already held are granted
 * at once; otherwise the item's rationale (if any) is shown first, then the system request; a
 * denial shows the denied message with a button to the app settings when the item asks for it.
 */
public class PermissionManager {
    /**
     * A fixed tag, so each activity gets at most one RequestFragment, and later requests reuse it
     * together with its pending map.
     */
    private static final String FRAGMENT_TAG = "cn.galbelor.aop.permission";
    private static int sNextRequestCode = 1;

    private final Context context;

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager with(Context context) {
        return new PermissionManager(context);
    }

    public void request(final PermissionItem item, final PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        if (item.permissions != null) {
            for (String permission : item.permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // Before Android 6.0 permissions are granted at install, so no runtime request is made;
        // with nothing missing the callback also fires at once, before request returns.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.permissionGranted();
            return;
        }
        final FragmentActivity activity = findActivity(context);
        // Without an activity to host the fragment no request can be made, so it is answered as
        // denied.
        if (activity == null || activity.isFinishing()) {
            callback.permissionDenied();
            return;
        }
        if (!TextUtils.isEmpty(item.rationalMessage)) {
            // The rationale dialog can't be cancelled, so the system request only starts from its
            // button; the default button text is used when rationalButton is empty.
            new AlertDialog.Builder(activity)
                    .setMessage(item.rationalMessage)
                    .setCancelable(false)
                    .setPositiveButton(TextUtils.isEmpty(item.rationalButton) ? "确定" : item.rationalButton,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ask(activity, missing, item, callback);
                                }
                            })
                    .show();
        } else {
            ask(activity, missing, item, callback);
        }
    }

    private static void ask(FragmentActivity activity, List<String> permissions, PermissionItem item, PermissionCallback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Committed now so the fragment is attached before requestPermissions is called on it
            // below.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        // Each request has its own code, so requests made back to back get their own answers.
        int requestCode = sNextRequestCode;
        // Steps 1 → 2 … 254 → 255, then 255 % 255 + 1 = 1, so codes stay within 1 to 255.
        sNextRequestCode = sNextRequestCode % 0xff + 1;
        fragment.pending.put(requestCode, new Pending(item, callback));
        fragment.requestPermissions(permissions.toArray(new String[0]), requestCode);
    }

    private static FragmentActivity findActivity(Context context) {
        // Walks down the wrapper chain, such as a theme wrapper around an activity, and stops at
        // the first FragmentActivity; an application context leaves the loop without a match.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Falls back to the activity PermissionAspect saw last; a plain Activity is not enough
        // here, since the fragment needs a support FragmentManager.
        Activity top = PermissionAspect.getTopActivity();
        return top instanceof FragmentActivity ? (FragmentActivity) top : null;
    }

    private static void onDenied(final Activity activity, PermissionItem item, final PermissionCallback callback) {
        // Any of these answers denied at once, with no dialog: the item ignores denial, doesn't
        // ask for the settings step, has no message, or the activity is finishing.
        if (item.runIgnorePermission || !item.needGotoSetting || TextUtils.isEmpty(item.deniedMessage)
                || activity.isFinishing()) {
            callback.permissionDenied();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(item.deniedMessage)
                .setPositiveButton(TextUtils.isEmpty(item.settingText) ? "去设置" : item.settingText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in the system settings, where the
                                // user can grant the permission by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Fires however the dialog closes, settings button included, so the callback
                    // hears denied once after the dialog goes away.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.permissionDenied();
                    }
                })
                .show();
    }

    private static class Pending {
        final PermissionItem item;
        final PermissionCallback callback;

        Pending(PermissionItem item, PermissionCallback callback) {
            this.item = item;
            this.callback = callback;
        }
    }

    /**
     * Headless fragment that makes the system requests and receives their results.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Maps each request code to the item and callback waiting for its answer; entries are
         * removed as they are answered.
         */
        final SparseArray<Pending> pending = new SparseArray<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Pending request = pending.get(requestCode);
            if (request == null) {
                return;
            }
            pending.remove(requestCode);
            PermissionCallback answer = request.callback;
            PermissionItem asked = request.item;
            // An empty result array, as when the request is interrupted, counts as denied;
            // otherwise a single non-granted result denies the whole item.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                answer.permissionGranted();
            } else {
                onDenied(getActivity(), asked, answer);
            }
        }
    }
}
