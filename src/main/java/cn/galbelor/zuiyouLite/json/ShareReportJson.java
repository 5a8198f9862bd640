/*
 * Maps the JSON keys incPoint and logindays onto two int fields through fastjson.
 */
package cn.galbelor.zuiyouLite.json;

import com.alibaba.fastjson.annotation.JSONField;

public class ShareReportJson {
    @JSONField(name = "incPoint")
    public int incPoint;

    @JSONField(name = "logindays")
    public int logindays;
}
