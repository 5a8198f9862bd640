/*
 * Base holder for one post row: it binds the text, the media and the vote panel of a PostDataBean,
 * and it routes taps to the post's detail screen. convert checks the item type, then calls
 * bindContent, bindImage and bindVote in that order, and returns the bean it may have changed.
 * Subclasses supply bindImage and the media calls loadMedia, stopMedia and getMediaView, and they
 * may extend bindContent. The fields fromType, navTag and activity come from BaseViewHolder and
 * choose the behaviour, for example whether a topic link is added or which detail screen opens.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import cn.galbelor.zuiyouLite.R;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.event.DataBeanEvent;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostVoteView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class PostViewHolder extends BaseViewHolder {

    /**
     * Vote panel. bindVote always shows or hides it together with voteLine, so the code assumes
     * voteLine is bound whenever this view is.
     */
    @BindView(R.id.post_holder_vote_view)
    PostVoteView postVoteView;
    @BindView(R.id.post_holder_content_view)
    PostContentView postContentView;

    @BindView(R.id.post_holder_vote_line)
    View voteLine;

    PostViewHolder(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    protected PostDataBean convert(PostItem postItem) {

        // Any item that is not a PostDataBean, null included, binds nothing and yields null. Past
        // this point every bind method can dereference the bean, and the subclasses' bindImage
        // overrides rely on that.
        if (postItem == null || !(postItem instanceof PostDataBean)) {
            return null;
        }

        PostDataBean item = (PostDataBean) postItem;

        // The text is bound first, then the media, then the vote panel. A subclass's bindContent
        // override may also set extra views such as a location label.
        bindContent(item);
        //绑定图片
        bindImage(item);
        //绑定投票栏
        bindVote(item);

        // This changes the bean itself: in feed lists its createTime becomes 0, and in other lists
        // the value is kept.
        item.createTime = HolderCreator.isFromFeed(fromType) ? 0 : item.createTime;

        return item;
    }

    /**
     * An empty or null content hides the whole text view. The topic tag is skipped in topic lists,
     * and long-press always opens the menu.
     */
    protected void bindContent(PostDataBean bean) {
        if (postContentView == null) {
            return;
        }

        // Hiding here matters because rows are reused, so a view shown for an earlier post would
        // otherwise stay visible.
        if (bean == null || TextUtils.isEmpty(bean.content)) {
            postContentView.setVisibility(View.GONE);
            return;
        } else {
            postContentView.setVisibility(View.VISIBLE);
        }

        //话题
        PostContentView.TextSegment fsRedSegment = null;
        // No topic link is added when the list is already that topic's (FROM_TOPIC_HOT or
        // FROM_TOPIC_NEW), or when the topic or its name is missing.
        if (null != bean.topic
                && !TextUtils.isEmpty(bean.topic.topicName)
                && !fromType.equals(HolderCreator.PostFromType.FROM_TOPIC_HOT)
                && !fromType.equals(HolderCreator.PostFromType.FROM_TOPIC_NEW)) {

            // The tag segment gets the content length along with the topic name. Clicking it opens
            // the topic with this post's id and the list's fromValue.
            fsRedSegment = HolderCreator.createTagSegment(bean.topic.topicName, bean.content.length(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDetailActivity.start(activity, bean.topic, bean.topic.topicID, bean.postId, fromType.fromValue);
                }
            });
        }

        //内容
        postContentView.setContent(
                bean.content,
                !fromType.equals(HolderCreator.PostFromType.FROM_DETAIL),
                8,
                new PostContentView.ClickCallback() {
                    @Override
                    public void onTap() {
                        // On the detail screen a tap does nothing, because the post is already
                        // open.
                        if (!fromType.equals(HolderCreator.PostFromType.FROM_DETAIL)) {
                            openDetail(bean);
                        }
                    }

                    @Override
                    public void onLongPress() {
                        showMenu(bean);
                    }
                },
                fsRedSegment);
    }

    /**
     * Subclasses must hide their media container when the post has nothing they can show.
     */
    public abstract void bindImage(PostDataBean bean);

    private void bindVote(final PostDataBean bean) {
        if (postVoteView == null) return;
        // The panel is shown only for content type 103 when it has at least one vote item. Any
        // other case hides both the panel and the divider.
        if (bean == null || bean.voteInfo == null || bean.voteInfo.voteItems == null || bean.voteInfo.voteItems.isEmpty() || bean.c_type != 103) {
            voteLine.setVisibility(View.GONE);
            postVoteView.setVisibility(View.GONE);
        } else {
            postVoteView.setVisibility(View.VISIBLE);
            voteLine.setVisibility(View.VISIBLE);
            postVoteView.setVoteValue(bean.voteInfo);
            postVoteView.setItemClickListener(new PostVoteView.VoteItemListener() {
                @Override
                public void onVoteClick(String option) {
                    // The option string is sent with the post id, the vote id and the source list.
                    PostOperator.getInstance().votePost(bean.postId, bean.voteInfo.id, option, fromType.fromValue, activity, new PostOperator.VoteCallback() {
                        @Override
                        public void onVoteSuccess(VoteInfoBean voteInfoBean) {
                            // The returned vote info replaces the old one in both the view and the
                            // bean, and the updated post is then saved to history asynchronously.
                            postVoteView.setVoteValue(voteInfoBean);
                            bean.voteInfo = voteInfoBean;
                            PostHistory.asyncSavePost(bean);
                        }

                        @Override
                        public void onVoteFailed() {
                        }
                    });
                }

                @Override
                public void onLongPress() {
                    showMenu(bean);
                }
            });
        }
    }

    /**
     * Returns null when the row has no postGodComment view; otherwise the call is delegated to it.
     */
    public View getPlayerContainer() {
        if (postGodComment == null) {
            return null;
        }
        return postGodComment.getPlayerContainer();
    }

    /**
     * In the subclasses shown, forcePlay starts playback even when AutoPlayManager reports that
     * autoplay is off.
     */
    public abstract void loadMedia(PostDataBean item, boolean forcePlay);

    public abstract void stopMedia(PostDataBean item);

    public abstract View getMediaView();

    @Override
    protected void openDetail(final PostDataBean post) {

        // If the row already sits inside ActivitySlideDetail, nothing opens and no event is
        // posted.
        if (itemView.getContext() instanceof ActivitySlideDetail) {
            return;
        }

        // Recommend lists tag the source with the nav tag's ename. For example, an ename of "pic"
        // yields fromValue followed by "_pic", and a missing ename yields fromValue followed by a
        // bare "_".
        if (fromType.equals(HolderCreator.PostFromType.FROM_RECOMMEND)) {
            String ename = (navTag == null || TextUtils.isEmpty(navTag.ename)) ? "" : navTag.ename;
            ActivitySlideDetail.openSlide(activity, post, post.postId, ename, fromType.fromValue + "_" + ename);
        } else if (fromType.equals(HolderCreator.PostFromType.FROM_FOLLOW_POST)) {
            ActivitySlideDetail.openSlide(activity, post, post.postId, navTag == null ? "" : navTag.ename, fromType.fromValue);
        } else {
            ActivitySlideDetail.open(activity, post, post.postId, fromType.fromValue);
        }

        // This runs after any of the three opens, so listeners receive the opened post.
        EventBus.getDefault().post(new DataBeanEvent(post));
    }
}
