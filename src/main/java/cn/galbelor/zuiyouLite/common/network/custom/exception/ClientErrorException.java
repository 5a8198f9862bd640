/*
 * An IOException that carries a numeric error code and a JSON object alongside its message;
 * errMessage returns the same text that was passed to the constructor as errorMsg.
 */
package cn.galbelor.zuiyouLite.common.network.custom.exception;

import java.io.IOException;

import org.json.JSONObject;

public class ClientErrorException extends IOException {
    private final int mErrCode;
    private final JSONObject mErrData;

    public ClientErrorException(int code, String errorMsg, JSONObject errData) {
        super(errorMsg);
        mErrCode = code;
        mErrData = errData;
    }

    public int errCode() {
        return mErrCode;
    }

    public String errMessage() {
        return getMessage();
    }

    public JSONObject errData() {
        return mErrData;
    }
}
