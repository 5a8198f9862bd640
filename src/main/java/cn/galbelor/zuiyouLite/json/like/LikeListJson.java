/*
 * Parses a page of like records, each a LikeValue naming source, review, parent review, post and
 * thumbnail ids with content, time, media values and a nested creator. The outer and both nested
 * classes implement Serializable, so instances can pass through Java serialization; "more" and
 * "last_ct" carry the paging state.
 */
package cn.galbelor.zuiyouLite.json.like;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class LikeListJson implements Serializable {

    public static class CreatorValue implements Serializable {
        @JSONField(name = "id")
        public long creatorId;

        /**
         * The "avatar" key is read as a long, not a string.
         */
        @JSONField(name = "avatar")
        public long creatorAvatar;

        @JSONField(name = "name")
        public String creatorName;
    }

    public static class LikeValue implements Serializable {
        @JSONField(name = "sid")
        public long sourceId;

        @JSONField(name = "rid")
        public long reviewId;

        @JSONField(name = "cont")
        public String content;

        @JSONField(name = "prid")
        public long parentReviewid;

        @JSONField(name = "ct")
        public long createTime;

        @JSONField(name = "thumbid")
        public long thumdId;

        @JSONField(name = "pid")
        public long postId;

        @JSONField(name = "member")
        public CreatorValue creator;

        /**
         * Media presence arrives as ints rather than booleans, here and in hasImage.
         */
        @JSONField(name = "has_video")
        public int hasVideo;

        @JSONField(name = "has_image")
        public int hasImage;
    }

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "list")
    public List<LikeValue> likeValueList;

    @JSONField(name = "last_ct")
    public long lastCt;
}
