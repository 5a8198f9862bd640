/*
 * Holds one route parsed from a JSON string: the heartbeat interval in milliseconds, the IP and
 * the port, passed on through PushRouteCallback.onRouteReady.
 */
package cn.galbelor.zuiyouLite.push.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

class Route {

    /* heartbeat interval in milliseconds */
    long heartbeatMillis;
    String ip;
    int port;

    /**
     * Throws NumberFormatException when port is missing or when heart or port is not an integer
     * string.
     */
    Route(String jsonStr) throws NumberFormatException {
        JSONObject json = JSON.parseObject(jsonStr);
        String hbStr = json.getString("heart");
        // A missing or empty heart falls back to 180 seconds, so heartbeatMillis becomes 180000.
        if (TextUtils.isEmpty(hbStr)) {
            hbStr = String.valueOf(180);
        }
        this.heartbeatMillis = TimeUnit.SECONDS.toMillis(Integer.parseInt(hbStr));
        this.ip = json.getString("ip");
        this.port = json.getIntValue("port");
        this.port = Integer.parseInt(json.getString("port"));
    }

    @Override
    public String toString() {
        return "Route{heartbeat=" + this.heartbeatMillis + ", ip=" + this.ip + ", port=" + this.port + '}';
    }
}
