/*
 * Builds a post draft for the current account's user id and a millisecond-clock id, carrying the
 * target topic id with the inherited text, media and page fields; status starts at 0 and cType at
 * 1.
 */
package cn.galbelor.zuiyouLite.draft.entity;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.LocalMedia;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PostDraft extends Draft {

    @JSONField(name = "topicId")
    public long topicId;

    public PostDraft(String text, long topicId, List<LocalMedia> medias, String page) {
        this.id = System.currentTimeMillis();
        this.owner = CacheConfig.getAccountHelper().getUserId();
        this.page = page;
        this.text = text;
        this.topicId = topicId;
        this.medias = medias;
        this.status = 0;
        this.cType = 1;
    }
}
