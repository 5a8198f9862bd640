/*
 * Drives PermissionManager from a resumed FragmentActivity under Robolectric, answering the system
 * permission request by hand through onRequestPermissionsResult and then draining the main looper.
 * The shared callback's appended tokens show what was reported and how often. A grant must be
 * reported at once. A denial on an item set to go to settings must first show a dialog with the
 * item's denied message, and report denied only after that dialog is dismissed.
 */
package cn.galbelor.aop.permission;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {

    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate because the denial path builds a
            // support AlertDialog on this activity, and that dialog needs an AppCompat theme.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    private HostActivity activity;
    /**
     * Each token ends in a semicolon, so a repeated report reads as two tokens and fails the exact
     * string comparisons.
     */
    private final StringBuilder answers = new StringBuilder();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            answers.append("granted;");
        }

        @Override
        public void permissionDenied() {
            answers.append("denied;");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private void answerSystemRequest(int result) {
        // Takes the request Robolectric recorded in place of a real system dialog; the
        // single-entry result array matches the one permission each test asks for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // Drains work posted to the main looper so any reaction to the result has run before the
        // test's assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantIsReportedAsGranted() {
        PermissionManager.with(activity).request(new PermissionItem(Manifest.permission.CAMERA), callback);
        answerSystemRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted;", answers.toString());
    }

    @Test
    public void denialShowsSettingsDialogThenReportsDenied() {
        PermissionItem item = new PermissionItem(Manifest.permission.CAMERA)
                .settingText("去设置").deniedMessage("开启相机权限").runIgnorePermission(false).needGotoSetting(true);
        PermissionManager.with(activity).request(item, callback);
        answerSystemRequest(PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开启相机权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing may be reported while the dialog is open; the answer waits for the dismissal
        // below.
        assertEquals("", answers.toString());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("denied;", answers.toString());
    }
}
