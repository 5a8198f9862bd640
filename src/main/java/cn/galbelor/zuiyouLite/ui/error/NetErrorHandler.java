/*
 * Turns throwables from network calls into feedback for the user. handleError first lets a
 * ClientErrorException with code -75 open the web dialog through showCaptchaDialog, using the
 * error's data. If no dialog was shown, it toasts the text from getErrorMessage when asked to.
 * getErrorMessage maps exception types and HTTP status codes to short texts, and falls back to the
 * class name and message.
 */
package cn.galbelor.zuiyouLite.ui.error;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ActivityUtils;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ErrorMessageException;
import cn.galbelor.zuiyouLite.ui.auth.CaptchaDialog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.internal.connection.RouteException;

import org.json.JSONObject;

import retrofit2.HttpException;

public class NetErrorHandler {

    public static void handleError(Context context, Throwable error, boolean showToastMessage) {

        // A null error does nothing, not even a toast.
        if (error == null) return;

        boolean customHandled = false;
        if (error instanceof ClientErrorException) {
            final ClientErrorException cError = (ClientErrorException) error;
            int errorCode = cError.errCode();
            String errorTip = cError.errMessage();
            JSONObject params = cError.errData();
            switch (errorCode) {
                // Handled only when the tip is non-empty, error data exists and the context
                // resolves to an activity that is not finishing; otherwise control falls through
                // to the toast.
                case -75: {
                    Activity activity = ActivityUtils.findActivity(context);
                    if (!TextUtils.isEmpty(errorTip)) {
                        if (params != null) {
                            if (activity != null && !activity.isFinishing()) {
                                customHandled = showCaptchaDialog(activity, params);
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Returning here avoids a toast on top of the shown dialog.
        if (customHandled) return;

        if (showToastMessage)
            ToastUtil.show(getErrorMessage(error));
    }

    public static boolean showCaptchaDialog(Activity activity, JSONObject params) {
        String url = params.optString("url");
        // Margin defaults to 22 dp and height to 0, e.g. data with a url and height 300 gives a
        // 300 dp tall dialog with 22 dp side margins.
        int marginDp = params.optInt("margin", 22);
        int heightDp = params.optInt("height");
        // A missing url or zero height returns false, so handleError shows the toast instead.
        if (TextUtils.isEmpty(url) || heightDp == 0) return false;
        CaptchaDialog dialog = new CaptchaDialog(activity,
                DimenUtil.dpToPx(marginDp),
                DimenUtil.dpToPx(heightDp));
        // If no web view could be built, the dialog is never shown and false is returned.
        if (!dialog.loadCaptcha(url)) return false;
        dialog.show();
        return true;
    }

    public static String getErrorMessage(Throwable tr) {
        // These two types carry text meant for display, so their message is used as is.
        if (tr instanceof ClientErrorException || tr instanceof ErrorMessageException) {
            return tr.getMessage();
        } else if (tr instanceof HttpException) {
            final int code = ((HttpException) tr).response().code();
            if (code == 401) {
                return "";
            }  else if (code == 400) {
                return "";
            } else if (code == 404) {
                return "请求服务不存在";
            } else if (code == 403) {
                return "该内容不存在";
            }
            // Codes without their own text return just the number, e.g. 500 gives "500".
            return code + "";
        } else if (tr instanceof SocketTimeoutException || tr instanceof ConnectException || tr instanceof RouteException) {
            return "网络连接超时";
        } else if (tr instanceof SocketException) {
            return "网络发生异常";
        } else if (tr instanceof InterruptedException) {
            return "网络连接被中断";
        } else if (tr instanceof UnknownHostException) {
            return "无法连接到服务器";
        }

        // Only when getDebugStatus returns 9 do unknown errors get this generic text.
        if (ApiUrls.getDebugStatus(BaseApplication.getAppContext()) == 9) {
            return "网络不给力哦~";
        }

        // Otherwise the class name and message are shown, e.g. "IOException(null)" when there is
        // no message.
        return tr.getClass().getSimpleName() + "(" + tr.getMessage() + ")";
    }
}
