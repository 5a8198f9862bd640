/*
 * Parses the integer "liked" value returned for a comment.
 */
package cn.galbelor.zuiyouLite.json.comment;

import com.alibaba.fastjson.annotation.JSONField;

public class LikeCommentJson {

    @JSONField(name = "liked")
    public int liked;

}
