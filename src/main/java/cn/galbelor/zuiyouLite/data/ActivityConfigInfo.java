/*
 * Describes an activity configuration entry whose type selects a post, topic or H5 page target.
 * Instances can be mapped by fastjson through the field annotations or built by hand from org.json
 * objects. fromJsonArray runs fromJson on each array element and collects the results.
 */
package cn.galbelor.zuiyouLite.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityConfigInfo {
    public static final int TYPE_POST = 101;
    public static final int TYPE_TOPIC = 102;
    public static final int TYPE_H5 = 103;

    @JSONField(name = "type")
    public int type;//活动类型 101 帖子详情 102话题详情 103 h5
    @JSONField(name = "dur")
    public int dur;//时长
    @JSONField(name = "et")
    public long et;//结束时间
    @JSONField(name = "st")
    public long st;//开始时间
    @JSONField(name = "pid")
    public long pid;//帖子id
    @JSONField(name = "tid")
    public long tid;//话题id
    @JSONField(name = "url_img")
    public String url;//图片
    @JSONField(name = "url_click")
    public String h5Url;//点击跳转的h5页面

    /**
     * Reads every key with an opt getter, so a missing key gives 0 for numbers and an empty string
     * for text instead of throwing.
     */
    public static ActivityConfigInfo fromJson(JSONObject jsonObject) {
        ActivityConfigInfo info = new ActivityConfigInfo();
        info.type = jsonObject.optInt("type");
        info.url = jsonObject.optString("url_img");
        info.dur = jsonObject.optInt("dur");
        info.et = jsonObject.optLong("et");
        info.st = jsonObject.optLong("st");
        info.pid = jsonObject.optLong("pid");
        info.tid = jsonObject.optLong("tid");
        info.h5Url = jsonObject.optString("url_click");
        return info;
    }

    public static List<ActivityConfigInfo> fromJsonArray(JSONArray jsonArray) {
        List<ActivityConfigInfo> consList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An element that is not an object throws here and the catch skips it, so the list
                // can be shorter than the array; an empty array gives an empty list.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                consList.add(fromJson(jsonObject));
            } catch (Exception e) {
                //nothing to do
            }
        }

        return consList;
    }
}
