/*
 * Holds the follow state that fastjson reads from the "atted" key.
 */
package cn.galbelor.zuiyouLite.json.member;

import com.alibaba.fastjson.annotation.JSONField;

public class FollowStatusJson {
    @JSONField(name = "atted")
    public int followStatus;
}
