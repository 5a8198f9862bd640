/*
 * Parses one page of alerts with offset and more paging fields; memberId has no annotation and
 * binds only by its own name.
 */
package cn.galbelor.zuiyouLite.json.like;

import cn.galbelor.zuiyouLite.data.AlertDataBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AlertListJson {

    public long memberId;

    @JSONField(name = "offset")
    public long offset;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "list")
    public List<AlertDataBean> alertList;

}
