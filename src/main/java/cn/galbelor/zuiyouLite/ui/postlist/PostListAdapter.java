package cn.galbelor.zuiyouLite.ui.postlist;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The post lists' adapter: holds the list items, builds each row's holder from its post type and
 * keeps rows in step with what happens to a post elsewhere (deleted, topic blocked, liked,
 * shared, changed in the detail page). Subclasses may put one header row at position 0
 * (isHeaderVisible); item indexes then sit one below adapter positions.
 */
public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity activity;
    protected List<PostItem> items = new ArrayList<>();

    public PostListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return HolderCreator.createHolder(activity, parent, viewType, getPostFromType());
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position), getPostFromType());
    }

    public HolderCreator.PostFromType getPostFromType() {
        return HolderCreator.PostFromType.FROM_RECOMMEND;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).localPostType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public boolean isHeaderVisible() {
        return false;
    }

    public List<PostItem> getItems() {
        return items;
    }

    /** The item at an adapter position, null for the header row or outside the list. */
    public PostItem getItem(int position) {
        if (isHeaderVisible()) {
            position--;
        }
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Replaces the list. With trimDuplicates a post that appears twice is kept once (the first).
     */
    public void setItems(List<PostItem> list, boolean trimDuplicates) {
        List<PostItem> newItems = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        if (list != null) {
            for (PostItem item : list) {
                if (item == null) {
                    continue;
                }
                if (trimDuplicates && item instanceof PostDataBean && !ids.add(item.getId())) {
                    continue;
                }
                newItems.add(item);
            }
        }
        items = newItems;
        notifyDataSetChanged();
    }

    /** Adds a loaded page at the end, leaving out posts the list already holds. */
    public void appendItems(List<PostItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        Set<Long> ids = new HashSet<>();
        for (PostItem item : items) {
            if (item instanceof PostDataBean) {
                ids.add(item.getId());
            }
        }
        int start = getItemCount();
        int added = 0;
        for (PostItem item : list) {
            if (item == null || (item instanceof PostDataBean && !ids.add(item.getId()))) {
                continue;
            }
            items.add(item);
            added++;
        }
        if (added > 0) {
            notifyItemRangeInserted(start, added);
        }
    }

    /** Puts a post (e.g. one just published) first, or last when atTop is false. */
    public void insertPost(PostDataBean post, boolean atTop) {
        if (post == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        int index = atTop ? 0 : items.size();
        items.add(index, post);
        notifyItemInserted(toAdapterPosition(index));
    }

    /** Removes the item with this id (post or ad). */
    public void removePost(long postId) {
        int index = indexOf(postId);
        if (index < 0) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(toAdapterPosition(index));
    }

    /** Removes every post of a blocked topic. */
    public void blockTopic(long topicId) {
        if (items == null || items.isEmpty()) {
            return;
        }
        boolean changed = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            PostItem item = items.get(i);
            if (item != null && item.getTopicId() == topicId) {
                items.remove(i);
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /** A post was shared: its new share count. */
    public void updatePostPosition(long postId, int shareCount) {
        int index = indexOf(postId);
        if (index < 0) {
            return;
        }
        if (!(items.get(index) instanceof PostDataBean)) {
            return;
        }
        ((PostDataBean) items.get(index)).shareCount = shareCount;
        notifyItemChanged(toAdapterPosition(index));
    }

    /**
     * A post was liked or disliked elsewhere. liked is the like status (1 liked, -1 disliked,
     * 0 neither); a non-zero disliked with liked 0 means disliked. Events about a comment
     * (commentId != 0) leave the post alone. The row is redrawn only when rebind is true (the
     * list was not on screen; a visible row already shows the change).
     */
    public void updateLike(long postId, long commentId, int liked, int likeCount, int disliked, int dislikeCount, boolean rebind) {
        if (commentId != 0) {
            return;
        }
        int index = indexOf(postId);
        if (index < 0 || !(items.get(index) instanceof PostDataBean)) {
            return;
        }
        PostDataBean post = (PostDataBean) items.get(index);
        int status = liked != 0 ? liked : (disliked != 0 ? -1 : 0);
        post.isLiked = status;
        post.upCount = likeCount;
        post.downCount = dislikeCount;
        if (rebind) {
            notifyItemChanged(toAdapterPosition(index));
        }
    }

    /**
     * Counts and states of a post changed in its detail page. A favourite count of 0 (not sent)
     * keeps the post's favourite state; the play count is not shown in lists.
     */
    public void updatePostData(long postId, int likeCount, int dislikeCount, int likeState,
                               int reviewCount, int shareCount, int favorCount, int playCount) {
        int index = indexOf(postId);
        if (index < 0) {
            return;
        }
        if (!(items.get(index) instanceof PostDataBean)) {
            return;
        }
        PostDataBean post = (PostDataBean) items.get(index);
        post.isLiked = likeState;
        post.upCount = likeCount;
        post.downCount = dislikeCount;
        post.reviewCount = reviewCount;
        post.shareCount = shareCount;
        if (favorCount > 0) {
            post.favored = favorCount;
        }
        notifyItemChanged(toAdapterPosition(index));
    }

    private int indexOf(long id) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            PostItem item = items.get(i);
            if (item != null && item.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    protected int toAdapterPosition(int index) {
        return isHeaderVisible() ? index + 1 : index;
    }
}
