/*
 * Maps a notice entry with fastjson: a string id, a type, a data payload kept as a raw JSON
 * object, the related member, a ct timestamp and a count.
 */
package cn.galbelor.zuiyouLite.data;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class AlertDataBean {
    @JSONField(name = "notice_id_str")
    public String id;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "data")
    public JSONObject data;
    @JSONField(name = "member")
    public MemberInfoBean member;
    @JSONField(name = "ct")
    public long time;
    @JSONField(name = "count")
    public int count;


}
