/*
 * Plain record for one action log event; logId is package-private and is set by the reporter
 * before the entry is stored.
 */
package cn.galbelor.zuiyouLite.report.actionlog;

import com.alibaba.fastjson.JSONObject;

public class ActionLogEntry {

    public String action;
    public String objectType;
    public long id;
    public long objectId;
    public String src;
    public JSONObject data;
    /**
     * Entries with this flag skip the threshold check in record.
     */
    public boolean immediate;
    String logId;

}
