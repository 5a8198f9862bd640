package cn.galbelor.zuiyouLite.ad.adconfig;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import cn.galbelor.base.BaseApplication;

/**
 * One entry of the ad config's deeplink white list: a landing page may open a url that starts
 * with this scheme prefix in the app that handles it.
 */
public class AdDeeplinkInfo {
    @JSONField(name = "scheme")
    public String scheme;

    /**
     * Opens url with the app that handles it when it starts with this entry's scheme; true when
     * it was opened.
     */
    public boolean openUriifHit(String url) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(url) || !url.startsWith(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getAppContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
