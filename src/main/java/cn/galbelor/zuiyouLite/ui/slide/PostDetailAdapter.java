/*
 * Feeds a ViewPager with post detail fragments and reports how long each post was viewed. Comment
 * mode and single-post mode each produce one page. List mode maps page p to items[baseIndex + p],
 * where baseIndex is the index of postId found by setPostList. position is an absolute index into
 * items; onPositionChanged moves it one step per page change, after first reporting exposure and
 * read time for the post being left. Timing is split between viewStartTime here and the static
 * FragmentPostDetail.firstScrollTime, which the pause, resume and report methods read and reset,
 * and PageCallback hears when the user nears the list end or returns to the starting post.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;

import com.solvevio.components.log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 帖子详情适配器
 */
public class PostDetailAdapter extends FragmentStatePagerAdapter {

    /**
     * 帖子信息列表
     */
    private List<PostItem> items = new ArrayList<>();

    private PostDataBean post;
    private long postId;
    private long commentId;
    private CommentBean comment;
    //记录基准位置
    private int baseIndex;
    private String source;
    private boolean commentMode;
    //记录位置
    private int position;

    /**
     * Start of the current impression window, set at construction and reset after each exposure
     * report so the next post's time starts from zero.
     */
    private long viewStartTime = System.currentTimeMillis();
    /**
     * True only after showPostById, and passed along with every exposure report.
     */
    private boolean fromOutside = false;

    /**
     * Pager index seen by the previous onPositionChanged call, used only to tell forward swipes
     * from backward ones.
     */
    private int lastPosition = 0;
    /**
     * Set once appendPosts adds data; decides whether getLoadedMoreItems returns the list.
     */
    private boolean hasLoadedMore = false;

    private boolean singlePostMode = true;
    private boolean loadMoreEnabled = true;

    PostDetailAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Comment mode is tested first, so once set it takes precedence over both other modes and
        // every page is the notification detail.
        if (commentMode) {
            return FragmentPostDetail.newNotifyInstance(post, postId, comment, commentId);
        }

        if (singlePostMode) {
            return FragmentPostDetail.newInstance(post, source, postId);
        }

        // Example: with baseIndex 4, page 2 reads items[6]; an item that is not a PostDataBean is
        // opened by id with no preloaded data.
        if ((baseIndex + position < items.size()) && ((baseIndex + position) >= 0)) {
            PostItem item = items.get(baseIndex + position);
            if (item instanceof PostDataBean) {
                PostDataBean bean = (PostDataBean) item;
                return FragmentPostDetail.newInstance(bean, source, bean.postId);
            } else {
                //降级处理
                long id = items.get(baseIndex + position).getId();
                return FragmentPostDetail.newInstance(null, source, id);
            }
        } else {
            //降级处理
            PostItem postItem = items.get(0);
            return FragmentPostDetail.newInstance(postItem instanceof PostDataBean ? (PostDataBean) postItem : null,
                    source, postItem.getId());
        }
    }

    @Override
    public int getCount() {
        // Example: 10 items with baseIndex 4 give 6 pages; list mode with no items gives 0.
        if (singlePostMode) {
            return 1;
        } else if (items != null && !items.isEmpty()) {
            return items.size() - baseIndex;
        }
        return 0;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // Uses the adapter's own class loader instead of the one passed in, and logs restore
            // failures rather than rethrowing them.
            super.restoreState(state, getClass().getClassLoader());
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    PostItem getCurrentItem() {
        // In single-post mode or with no list, the current item is the single post, which is null
        // until showPost or showPostWithComment sets it.
        if (singlePostMode || items == null || items.isEmpty()) {
            return post;
        }
        return (position < items.size() && position >= 0) ? items.get(position) : null;
    }

    void showPostById(String src, long postId) {
        // Switches to list mode without any data; pages appear once setPostList supplies a list
        // containing postId.
        fromOutside = true;
        source = src;
        singlePostMode = false;
        this.postId = postId;
        notifyDataSetChanged();
    }

    void showPost(PostDataBean post, long postId, String source) {
        // Single-post mode gives one page built from the given bean, and fromOutside is cleared.
        this.post = post;
        this.fromOutside = false;
        this.source = source;
        this.postId = postId;
        singlePostMode = true;
        notifyDataSetChanged();
    }

    void showPostWithComment(PostDataBean post, long postId, CommentBean comment, long commentId) {
        this.post = post;
        this.postId = postId;
        this.comment = comment;
        this.commentId = commentId;
        this.commentMode = true;
        singlePostMode = true;
        notifyDataSetChanged();
    }

    void setPostList(List<PostItem> postItems) {
        // Null or empty input is ignored and the old list is kept.
        if (postItems == null || postItems.isEmpty()) {
            return;
        }

        if (items == null) {
            items = new LinkedList<>();
        }

        // The content is replaced, not merged; filterItems drops unsupported types.
        items.clear();
        items.addAll(filterItems(postItems));

        //找到指定列表id的下标位置
        for (int i = 0; i < items.size(); i++) {
            PostItem item = items.get(i);
            if (item.getId() == postId) {
                position = i;
                baseIndex = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * 追加列表新数据
     */
    void appendPosts(List<PostItem> postItems) {
        if (postItems == null || postItems.isEmpty()) {
            return;
        }

        if (items == null) {
            items = new LinkedList<>();
        }

        // Appended items become new pages at the end; baseIndex and position are left untouched.
        items.addAll(filterItems(postItems));

        hasLoadedMore = true;

        notifyDataSetChanged();
    }

    private List<PostItem> filterItems(List<PostItem> itemList) {
        // Builds a new list, leaving the caller's list unchanged, and keeps only the items that
        // HolderCreator.isSupported accepts.
        List<PostItem> postItems = new LinkedList<>();
        for (PostItem item : itemList) {
            if (!HolderCreator.isSupported(item)) {
                continue;
            }
            postItems.add(item);
        }
        return postItems;
    }

    /**
     * 页面改变
     */
    void onPositionChanged(int pos) {
        //上报浏览时长
        reportPostImpression();

        finishCurrentView();

        // Each call shifts position by one in the direction of travel. Example: with baseIndex 4,
        // the pager going from 0 to 1 makes position 5.
        if (pos > lastPosition) {
            position++;
        }

        if (pos < lastPosition) {
            position--;
        }

        lastPosition = pos;

        //接近列表底部时，通知去加载更多数据
        if (loadMoreEnabled) {
            if (items.size() - position <= 3 && pageCallback != null) {
                pageCallback.onNearEnd();
            }
        } else {
            if (items.size() - position <= 1) {
                ToastUtil.show("没有更多了");
            }
        }

        if (pageCallback != null) {
            // True when the user is back on the starting post.
            pageCallback.onAtOrigin(position == baseIndex ? true : false);
        }
    }

    /**
     * 列表是否已经移位
     */
    boolean hasMovedFromStart() {
        // Single-post mode always counts as not moved.
        return position != baseIndex && !singlePostMode;
    }

    /**
     * 更多的列表数据
     */
    List<PostItem> getLoadedMoreItems() {
        // Returns the whole live list, including the items from setPostList, not just the appended
        // ones.
        return hasLoadedMore ? items : null;
    }

    int getPosition() {
        return position;
    }

    /**
     * 上一页浏览结束
     */
    private void finishCurrentView() {
        //上报浏览时长
        reportReadDuration();
        //重置起始时间
        FragmentPostDetail.firstScrollTime = 0;
    }

    //上报帖子展示
    private void reportPostImpression() {
        // Reports are skipped when position is outside the list or the item is not a post bean,
        // and in that case viewStartTime is not reset.
        if (items == null ||
                items.isEmpty() ||
                position < 0 ||
                position >= items.size()) {
            return;
        }

        PostItem item = items.get(position);
        if (!(item instanceof PostDataBean)) {
            return;
        }
        PostDataBean bean = (PostDataBean) item;

        // Sends the milliseconds elapsed since viewStartTime and the start time in seconds, with
        // topic id 0 when the post has no topic.
        PostOperator.getInstance().reportExposure(
                bean.postId, bean.topic == null ? 0 : bean.topic.topicID,
                source, System.currentTimeMillis() - viewStartTime,
                viewStartTime / 1000, fromOutside);
        //重置起始时间
        viewStartTime = System.currentTimeMillis();

        //上报帖子上下滑动事件
        EventReporter.reportDetailSlide(bean.postId);
    }

    /**
     * 上报整个页面浏览时长
     */
    void reportViewDuration() {
        try {
            // A non-positive start time means there is nothing to report.
            if (viewStartTime <= 0) {
                return;
            }

            if (singlePostMode) {
                // Without a bean, single-post mode reports by postId alone with topic id 0.
                if (post == null) {
                    PostOperator.getInstance().reportExposure(
                            postId, 0,
                            source, System.currentTimeMillis() - viewStartTime,
                            viewStartTime / 1000, fromOutside);
                } else {
                    PostOperator.getInstance().reportExposure(
                            post.postId, post.topic == null ? 0 : post.topic.topicID,
                            source, System.currentTimeMillis() - viewStartTime,
                            viewStartTime / 1000, fromOutside);
                }
            } else {
                //如果当前数据列表是空的，则不上报
                if (items == null || items.isEmpty()) {
                    return;
                }

                if (position < 0 || position >= items.size()) {
                    return;
                }

                PostItem item = items.get(position);
                if (!(item instanceof PostDataBean)) {
                    return;
                }

                PostDataBean bean = (PostDataBean) item;
                PostOperator.getInstance().reportExposure(
                        bean.postId, bean.topic != null ? bean.topic.topicID : 0,
                        source, System.currentTimeMillis() - viewStartTime,
                        viewStartTime / 1000, fromOutside);
            }


            //重置起始时间
            viewStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 重置时长上报的起始时间
     */
    void resetStartTime() {
        viewStartTime = System.currentTimeMillis();
    }

    /**
     * 恢复详情页详情页帖子的计时功能
     */
    void resumeTiming() {
        // Restamps only a timer that is already running; a zero timer, meaning not started, stays
        // off.
        if (FragmentPostDetail.firstScrollTime != 0) {
            FragmentPostDetail.firstScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * 暂停详情页帖子的计时功能
     */
    void pauseTiming() {
        // Zero makes reportReadDuration skip until the timer is started again.
        FragmentPostDetail.firstScrollTime = 0;
    }

    /**
     * 上报浏览阅读时长
     */
    void reportReadDuration() {
        // Reads only list items, so it reports nothing when the list is empty, as in plain
        // single-post use.
        if (items == null || items.isEmpty() || position < 0 || position >= items.size())
            return;

        PostItem item = items.get(position);
        if (item == null || !(item instanceof PostDataBean))
            return;

        PostDataBean bean = (PostDataBean) item;
        // Reports the time since FragmentPostDetail.firstScrollTime, together with that start time
        // in seconds.
        if (FragmentPostDetail.firstScrollTime != 0) {
            EventReporter.reportPostReviewDetailView(
                    bean.postId,
                    bean.topic != null ? bean.topic.topicID : 0,
                    source,
                    System.currentTimeMillis() - FragmentPostDetail.firstScrollTime,
                    FragmentPostDetail.firstScrollTime / 1000);
        }
    }

    @Override
    public Parcelable saveState() {
        //禁止保存/恢复状态
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 处理分页接口回调
    ///////////////////////////////////////////////////////////////////////////
    private PageCallback pageCallback;

    void setPageCallback(PageCallback callback) {
        this.pageCallback = callback;
    }

    /**
     * onNearEnd asks the host to load more posts; onAtOrigin says whether the current post is the
     * starting one.
     */
    public interface PageCallback {
        void onNearEnd();
        void onAtOrigin(boolean atOrigin);
    }
}
