// Stand-in for the Baidu ad SDK (com.baidu.mobads.vo.XAdInstanceInfo): what the server said about one ad.
package com.baidu.mobads.vo;

import org.json.JSONObject;

public class XAdInstanceInfo {
    private final JSONObject originJsonObject;

    public XAdInstanceInfo(JSONObject originJsonObject) {
        this.originJsonObject = originJsonObject;
    }

    public JSONObject getOriginJsonObject() {
        return originJsonObject;
    }

    public String getAppName() {
        return originJsonObject == null ? null : originJsonObject.optString("appname", null);
    }

    public String getAppPackageName() {
        return originJsonObject == null ? null : originJsonObject.optString("pk", null);
    }
}
