/*
 * Four numeric ids and a link read by fastjson. @Keep asks build shrinking to leave the class in
 * place.
 */
package cn.galbelor.zuiyouLite.json.post;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ShareIdsJson {

    @JSONField(name = "pid")
    public long pid;

    @JSONField(name = "tid")
    public long tid;

    @JSONField(name = "rid")
    public long rid;

    @JSONField(name = "ugcid")
    public long ugcid;

    @JSONField(name = "link")
    public String link;

    /**
     * Lists all five fields by name, and a null link prints as "null".
     */
    @Override
    public String toString() {
        return "ShareIdsJson{" +
                "pid=" + pid +
                ", tid=" + tid +
                ", rid=" + rid +
                ", ugcid=" + ugcid +
                ", link=" + link +
                '}';
    }
}
