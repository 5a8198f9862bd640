/*
 * Share settings as fastjson reads them: title, description, icon URL, share type, target URL and
 * path, all kept as strings.
 */
package cn.galbelor.zuiyouLite.json.post;

import com.alibaba.fastjson.annotation.JSONField;

public class ShareConfigJson {

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "icon")
    public String iconUrl;

    @JSONField(name = "share_type")
    public String shareType;

    @JSONField(name = "share_url")
    public String targetUrl;

    @JSONField(name = "share_path")
    public String sharePath;
}
