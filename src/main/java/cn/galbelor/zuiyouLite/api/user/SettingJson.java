/*
 * Fastjson binds the push-settings response's good, review and msg fields onto these ints by name.
 */
package cn.galbelor.zuiyouLite.api.user;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Push switches; 1 = on.
 */
public class SettingJson {

    @JSONField(name = "good")
    public int good;

    @JSONField(name = "review")
    public int review;

    @JSONField(name = "msg")
    public int msg;
}
