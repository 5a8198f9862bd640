/*
 * Gates the splash screen on a usable device id. If the stored id passes the validity check, the
 * callback runs at once. Otherwise the phone-state permission is requested, and once it is granted
 * the id is rebuilt from the IMEI or the Android ID, saved if it changed, and reported with the
 * old id before the push client id is rebound. A denial shows a dialog that restarts the whole
 * check, so the callback runs only after a valid id or a grant.
 */
package cn.galbelor.zuiyouLite.common;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.common.device.DeviceIdentifier;
import cn.galbelor.zuiyouLite.common.network.NetCrypto;
import cn.galbelor.zuiyouLite.push.PushClientIdManager;
import cn.galbelor.zuiyouLite.report.reporter.AppLogReporter;
import cn.galbelor.zuiyouLite.ui.splash.SplashActivity;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.components.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdChecker {

    public interface DoneCallback{
        void onComplete();
    }

    public static void checkDeviceIdAndReport(final SplashActivity activity,final DoneCallback callback){
        final String oldDid = DeviceIdentifier.getSecureDid(activity);
        // NetCrypto judges validity on the stored id's raw bytes; a valid id skips the permission
        // flow entirely.
        if (!NetCrypto.isInvalidDeviceId(oldDid.getBytes())) {
            callback.onComplete();
            return;
        }

        //记录下原来的did，并判断当前真实的did与之是否相同

        PermissionItem permissionItem = new PermissionItem(Manifest.permission.READ_PHONE_STATE)
                .settingText("去设置")
                .deniedMessage("开启读取设备状态权限以获取设备标识码")
                .runIgnorePermission(false).needGotoSetting(true);
        PermissionManager.with(activity).request(permissionItem, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                Context context = BaseApplication.getAppContext();
                String imei = DeviceIdentifier.getImei(context);
                // Prefers the IMEI; a null or empty IMEI falls back to the Android ID.
                String currDid = TextUtils.isEmpty(imei) ? DeviceIdentifier.getAndroidId(context) : imei;
                // The compare ignores case, so an id that differs only in letter case is not saved
                // again.
                if(!oldDid.equalsIgnoreCase(currDid)){
                    DeviceIdentifier.saveDid(context,currDid);
                }
                JSONObject object = new JSONObject();
                // A JSON failure is only printed, and whatever fields were filled are still logged
                // and reported.
                try {
                    object .put("old_did",oldDid);
                    object .put("new_did",currDid);
                    object .put("android_id", DeviceIdentifier.getAndroidId(context));
                    object .put("imei", imei);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Logger.e(object);
                AppLogReporter.reportAppRuntimeLog("did_monitor_pipi", object.toString());
                //重新上报cid
                callback.onComplete();
                // Reads the cached client id before clearing the cache, then binds that same id
                // again.
                String cid = PushClientIdManager.getClientId();
                PushClientIdManager.clearCachedClientId();
                PushClientIdManager.bindClientId2(cid);
            }

            @Override
            public void permissionDenied() {
                ConfirmDialog2 dialog = ConfirmDialog2.create("提示", "设备未通过验证，暂无法使用此app，请先授权（仅用于身份验证）", activity, new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onResult(boolean confirm) {
                        // Restarts the check whichever button is pressed, which asks for the
                        // permission again; the callback stays pending until it is granted.
                        checkDeviceIdAndReport(activity,callback);
                    }
                }, false,true);
                dialog.setConfirmTip("确定");
                dialog.show();
            }
        });
    }
}
