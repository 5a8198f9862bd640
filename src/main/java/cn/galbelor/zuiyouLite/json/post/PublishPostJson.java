/*
 * Wraps the post data that fastjson reads from the post key.
 */
package cn.galbelor.zuiyouLite.json.post;

import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.annotation.JSONField;

public class PublishPostJson {
    @JSONField(name = "post")
    public PostDataBean postDataBean;
}
