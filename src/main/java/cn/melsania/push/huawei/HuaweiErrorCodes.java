package cn.melsania.push.huawei;

import com.huawei.hms.api.ConnectionResult;

/**
 * Readable text for the HMS connection result codes, for the log.
 */
public class HuaweiErrorCodes {

    public static String describe(int code) {
        switch (code) {
            case ConnectionResult.SUCCESS:
                return code + " success";
            case ConnectionResult.SERVICE_MISSING:
                return code + " HMS service missing";
            default:
                return code + " unknown error";
        }
    }
}
