/*
 * Picks the ViewHolder subclass and layout for each post view type and holds the per-source rules
 * that BaseViewHolder consults. createHolder switches on the view type code; the source decides
 * the web layout and is passed to some ad holders. PostFromType names each list a post can appear
 * in and carries the value sent as its source. The static helpers map a source to a header button,
 * tab name, statistics page or event source string, and check whether a type can be shown or is an
 * ad, using the same codes as createHolder.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostMemberView;

public class HolderCreator {

    /**
     * fromValue is the string sent as the source, e.g. to TopicDetailActivity and
     * MemberActions.follow; FROM_RECOMMEND and FROM_CATEGORY share "index".
     */
    public enum PostFromType {
        FROM_RECOMMEND("index"),
        FROM_CATEGORY("index"),
        FROM_TOPIC_HOT("topic_hot"),
        FROM_TOPIC_NEW("topic_new"),
        FROM_DETAIL("detail"),
        FROM_MY_POST("mypost"),
        FROM_MY_LIKED_POST("mylike"),
        FROM_USER_POST("userpost"),
        FROM_NOTIFY("notify"),
        FROM_USER_LIKED_POST("userlike"),
        FROM_COLLECTION("collect"),
        FROM_USER_COLLECTION("user_collect"),
        FROM_HISTORY("history"),
        FROM_FOLLOW_POST("follow"),
        FROM_MINI_PROGRAM("wechat"),
        FROM_VOICE_BROWSE("voiceBrowse"),
        FROM_SEARCH("search"),
        FROM_USER_COMMENT("usercomment");

        public String fromValue;

        PostFromType(String value) {
            this.fromValue = value;
        }
    }

    /**
     * Codes 2 and 102 share the voice layout; 101 uses the web layout only in the detail view and
     * the normal layout elsewhere; any unlisted code, including 1, falls back to the normal
     * layout.
     */
    public static BaseViewHolder createHolder(Activity activity, ViewGroup parent, int viewType, PostFromType fromType) {
        switch (viewType) {
            case 2:
            case 102:
                return createVoiceHolder(activity, parent);

            case 12:
                return createOneImageHolder(activity, parent);

            case 13:
                return createGifHolder(activity, parent);

            case 14:
                return createGifVideoHolder(activity, parent);

            case 11:
                return createOneVideoHolder(activity, parent);

            case 101:
                if (fromType.equals(PostFromType.FROM_DETAIL)) {
                    return createWebHolder(activity, parent);
                }
                return createNormalHolder(activity, parent);

            // 以下为广告相关类型
            case 20:
                // Ad holders build their own views from the parent; those for codes 21, 22 and 23
                // are also handed the source type.
                return createTtAdHolder(activity, parent);

            case 22:
                return createSelfAdHolder(activity, parent, fromType);

            case 23:
                return createBdAdHolder(activity, parent, fromType);

            case 21:
                return createTxAdHolder(activity, parent, fromType);

            default:
                return createNormalHolder(activity, parent);
        }
    }

    /**
     * Each layout is inflated against parent without attaching, so layout params come from the
     * parent while RecyclerView adds the view itself.
     */
    private static PostViewHolderNormal createNormalHolder(Activity context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_item_normal, parent, false);
        return new PostViewHolderNormal(view, context);
    }

    private static PostViewHolderVoice createVoiceHolder(Activity context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_item_voice, parent, false);
        return new PostViewHolderVoice(view, context);
    }

    private static PostViewHolderOneVideo createOneVideoHolder(Activity context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_item_video, parent, false);
        return new PostViewHolderOneVideo(view, context);
    }

    private static PostViewHolderGif createGifHolder(Activity context, ViewGroup parent) {
        return new PostViewHolderGif(LayoutInflater.from(context).inflate(R.layout.layout_post_item_gif, parent, false), context);
    }

    private static PostViewHolderOneImage createOneImageHolder(Activity context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_item_one_image, parent, false);
        return new PostViewHolderOneImage(view, context);
    }

    private static PostViewHolderGifVideo createGifVideoHolder(Activity context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_item_gif_video, parent, false);
        return new PostViewHolderGifVideo(view, context);
    }

    private static PostViewHolderWeb createWebHolder(Activity context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_item_web, parent, false);
        return new PostViewHolderWeb(view, context);
    }

    private static TTNewAdItemHolder createTtAdHolder(Activity context, ViewGroup parent) {
        return new TTNewAdItemHolder(context, parent);
    }

    private static SelfNewAdItemHolder createSelfAdHolder(Activity activity, ViewGroup parent, PostFromType fromType) {
        return new SelfNewAdItemHolder(activity, parent);
    }

    private static BDNewAdItemHolder createBdAdHolder(Activity context, ViewGroup parent, PostFromType fromType) {
        return new BDNewAdItemHolder(context, parent);
    }

    private static TXNewAdItemHolder createTxAdHolder(Activity context, ViewGroup parent, PostFromType fromType) {
        return new TXNewAdItemHolder(context, parent);
    }

    /**
     * Recommend and category lists show DELETE on other users' posts; topic lists show MORE; the
     * detail view maps followStatus 0, 1 and 2 to FOLLOW, CANCEL_FOLLOW and FOLLOW_EACH. The
     * current user's own posts, an unknown status and every other source get null, e.g. the detail
     * view with another user's post and followStatus 2 gives FOLLOW_EACH.
     */
    static PostMemberView.ViewType getMemberViewType(PostFromType fromType, int followStatus, long memberId) {
        switch (fromType) {
            case FROM_RECOMMEND:
            case FROM_CATEGORY:
                return memberId == CacheConfig.getAccountHelper().getUserId() ? null : PostMemberView.ViewType.DELETE;
            case FROM_TOPIC_HOT:
            case FROM_TOPIC_NEW:
                return PostMemberView.ViewType.MORE;
            case FROM_DETAIL:
                if (memberId == CacheConfig.getAccountHelper().getUserId()) {
                    return null;
                }
                switch (followStatus) {
                    case 0:
                        return PostMemberView.ViewType.FOLLOW;
                    case 1:
                        return PostMemberView.ViewType.CANCEL_FOLLOW;
                    case 2:
                        return PostMemberView.ViewType.FOLLOW_EACH;
                }
                return null;
        }
        return null;
    }

    /**
     * True for the home and topic list sources only.
     */
    public static boolean isFromFeed(PostFromType fromType) {
        return fromType.equals(PostFromType.FROM_RECOMMEND) || fromType.equals(PostFromType.FROM_TOPIC_HOT)
                || fromType.equals(PostFromType.FROM_TOPIC_NEW) || fromType.equals(PostFromType.FROM_CATEGORY);
    }

    /**
     * Wraps the tag as a space plus #tag#, e.g. "cat" becomes " #cat#", coloured with the skin's
     * current value for text_laud_tread_check.
     */
    public static PostContentView.TextSegment createTagSegment(final String tag, int pos, View.OnClickListener listener) {
        String content = " #" + tag + "#";
        int tagColor = SkinManager.getInstance().getColor(R.color.text_laud_tread_check);
        return new PostContentView.TextSegment(pos, content, tagColor, listener);
    }

    /**
     * True for lists of posts written or liked by the current user or another user; on avatar taps
     * there BaseViewHolder opens the post instead of the profile.
     */
    static boolean isPersonalPost(PostFromType fromType) {
        return fromType.equals(PostFromType.FROM_MY_POST) || fromType.equals(PostFromType.FROM_MY_LIKED_POST)
                || fromType.equals(PostFromType.FROM_USER_POST) || fromType.equals(PostFromType.FROM_USER_LIKED_POST);
    }

    /**
     * Passed as the page to follow, unfollow and the action bar; sources not listed, such as
     * search or history, get null.
     */
    public static String getFromTabName(PostFromType fromType) {
        switch (fromType) {
            case FROM_RECOMMEND:
            case FROM_CATEGORY:
                return "home_tab";
            case FROM_TOPIC_HOT:
            case FROM_TOPIC_NEW:
                return "topic_tab";
            case FROM_USER_POST:
            case FROM_USER_LIKED_POST:
                return "member_detail";
            case FROM_DETAIL:
                return "post_detail";
        }
        return null;
    }

    /**
     * Recommend and category append the tag's ename to "index_", e.g. ename "abc" gives
     * "index_abc", and a null tag or ename gives "index_"; unlisted sources give "other".
     */
    public static String getStatPage(PostFromType fromType, NavigatorTag tag) {
        switch (fromType) {
            case FROM_RECOMMEND:
            case FROM_CATEGORY:
                return "index_" + ((tag == null || tag.ename == null) ? "" : tag.ename);
            case FROM_DETAIL:
                return "post";
            case FROM_TOPIC_HOT:
                return "topic_hot";
            case FROM_TOPIC_NEW:
                return "topic_new";
            case FROM_MY_POST:
            case FROM_MY_LIKED_POST:
            case FROM_USER_POST:
            case FROM_USER_LIKED_POST:
            case FROM_NOTIFY:
                return "userprofile";
        }
        return "other";
    }

    /**
     * Like getStatPage but with fixed strings; FROM_NOTIFY gives "other" here while getStatPage
     * maps it to "userprofile".
     */
    public static String getEventSource(PostFromType fromType) {
        switch (fromType) {
            case FROM_RECOMMEND:
            case FROM_CATEGORY:
                return "index";
            case FROM_DETAIL:
                return "postdetail";
            case FROM_MY_POST:
            case FROM_MY_LIKED_POST:
            case FROM_USER_POST:
            case FROM_USER_LIKED_POST:
                return "userprofile";
            case FROM_TOPIC_HOT:
                return "topic_hot";
            case FROM_TOPIC_NEW:
                return "topic_new";
        }
        return "other";
    }

    /**
     * 判断是否支持显示
     */
    public static boolean isSupported(PostItem postItem) {
        // Accepts the codes createHolder names plus 1, which it shows with the normal layout;
        // anything else is reported unsupported.
        switch (postItem.localPostType()) {
            case 1:
            case 2:
            case 102:
            case 11:
            case 12:
            case 13:
            case 14:
            case 101:
            case 20:
            case 22:
            case 23:
            case 21:
                return true;
            default:
                return false;
        }
    }

    /**
     * Matches the four codes createHolder sends to ad holders; null is not an ad. bindOperate uses
     * this to hide the action bar.
     */
    public static boolean isAd(PostItem data) {
        return data != null && (data.localPostType() == 22
                || data.localPostType() == 20
                || data.localPostType() == 21
                || data.localPostType() == 23);
    }
}
