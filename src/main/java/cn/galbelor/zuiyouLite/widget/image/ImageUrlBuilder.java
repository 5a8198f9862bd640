package cn.galbelor.zuiyouLite.widget.image;

import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;

/**
 * Builds image URLs on the API host from image ids: /img/view/id/{id}/sz/{size}.
 */
public class ImageUrlBuilder {

    private static final String SIZE_THUMB = "360";
    private static final String SIZE_NORMAL = "540";
    private static final String SIZE_ORIGIN = "origin";
    private static final String SIZE_AVATAR = "avatar";
    private static final String SIZE_AVATAR_BIG = "avatar_big";

    private ImageUrlBuilder() {
    }

    /**
     * Avatar of a member; a member without an avatar id gets no URL, so the default avatar shows.
     */
    public static ImageRequestConfig buildAvatar(long memberId, long avatarId) {
        return avatar(avatarId, false);
    }

    public static ImageRequestConfig buildAvatar(MemberInfoBean member, boolean large) {
        if (member == null) {
            return new ImageRequestConfig(null);
        }
        return avatar(member.avatarId, large);
    }

    public static ImageRequestConfig buildAvatar(CommentBean comment, boolean large) {
        if (comment == null) {
            return new ImageRequestConfig(null);
        }
        return avatar(comment.avatarId, large);
    }

    /**
     * Image of a post or comment. Type 0 is the list size, 3 the original (the animated gif) and 5
     * the original for saving.
     */
    public static ImageRequestConfig buildImage(long id, ServerImageBean image, int type) {
        String size;
        switch (type) {
            case 3:
            case 5:
                size = SIZE_ORIGIN;
                break;
            default:
                size = SIZE_NORMAL;
                break;
        }
        return new ImageRequestConfig(url(id, size));
    }

    /**
     * Image by id alone (topic covers, thumbnails): the small size when thumb is set.
     */
    public static ImageRequestConfig buildImage(long id, boolean thumb) {
        return new ImageRequestConfig(url(id, thumb ? SIZE_THUMB : SIZE_NORMAL));
    }

    /**
     * The full image.
     */
    public static String getImageUrl(long id) {
        return url(id, SIZE_ORIGIN);
    }

    public static ImageRequestConfig fromTopic(TopicInfoBean topic, boolean large) {
        if (topic == null) {
            return new ImageRequestConfig(null);
        }
        return new ImageRequestConfig(url(topic.topicCoverID, large ? SIZE_NORMAL : SIZE_THUMB));
    }

    private static ImageRequestConfig avatar(long avatarId, boolean large) {
        return new ImageRequestConfig(url(avatarId, large ? SIZE_AVATAR_BIG : SIZE_AVATAR));
    }

    private static String url(long id, String size) {
        if (id <= 0) {
            return null;
        }
        return ApiUrls.getBaseUrl() + "/img/view/id/" + id + "/sz/" + size;
    }
}
