/*
 * Lazily builds one User-Agent string from a fixed client label and the device SDK level, and
 * caches it in a holder-class singleton.
 */
package cn.galbelor.zuiyouLite.common.network;

import android.os.Build;
import android.text.TextUtils;

public class UserAgentProvider {
    private String agentPrefix = null;
    private String userAgent = null;
    private boolean ready = false;

    private static class InstanceHolder {
        private static final UserAgentProvider INSTANCE = new UserAgentProvider();
    }

    public static UserAgentProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getUserAgent() {
        // Built on the first call and reused afterwards, since the cached value is then non-empty.
        if (TextUtils.isEmpty(userAgent)) {
            char[] value = ("okhttp/3.11.0 Appclient/1.6.8 (Android/" + Build.VERSION.SDK_INT + ")").toCharArray();
            // 请求头中不允许出现控制字符和非 ASCII 字符，替换为空格
            for (int i = 0; i < value.length; i++) {
                char c = value[i];
                // Tab is the only control character kept. For example, '\n' (0x0A) or 'é' (0xE9)
                // each become one space, so the length stays the same.
                if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                    value[i] = ' ';
                }
            }
            userAgent = new String(value);
        }
        return userAgent;
    }

}
