/*
 * Groups two fastjson-mapped lists of Statistics entries, one read from "recents" and one from
 * "list".
 */
package cn.galbelor.zuiyouLite.common.statistics;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class StatisticsList {

    @JSONField(name = "recents")
    public List<Statistics> recents;
    @JSONField(name = "list")
    public List<Statistics> list;
}
