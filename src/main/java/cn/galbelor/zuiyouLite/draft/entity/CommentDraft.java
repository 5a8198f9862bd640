/*
 * Builds a comment draft for the current account's user id, with the target post and comment ids
 * alongside the inherited text, media and page fields.
 */
package cn.galbelor.zuiyouLite.draft.entity;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.LocalMedia;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CommentDraft extends Draft {

    @JSONField(name = "postId")
    public long postId;

    @JSONField(name = "commentId")
    public long commentId;

    public CommentDraft(String text, long postId, long commentId, List<LocalMedia> medias, String page) {
        // The id is the clock time in milliseconds, so two drafts built within the same
        // millisecond get the same id.
        this.id = System.currentTimeMillis();
        this.owner = CacheConfig.getAccountHelper().getUserId();
        this.page = page;
        this.text = text;
        this.postId = postId;
        this.commentId = commentId;
        this.medias = medias;
        this.status = 0;
        this.cType = 1;
    }
}
