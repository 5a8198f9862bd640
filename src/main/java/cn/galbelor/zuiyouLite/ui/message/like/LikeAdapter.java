/*
 * Lists likes of one kind, either on posts or on reviews. The kind is set through setType and
 * decides the title text and where a tap leads. updateItems either appends rows or replaces them
 * all. Each bind builds fresh listeners and then uses them to wire the avatar, the creator name,
 * the title, the time and either a thumbnail or a text brief.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentDetailActivity;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.LinkedList;
import java.util.List;

public class LikeAdapter extends RecyclerView.Adapter {

    private List<LikeValue> items = new LinkedList<>();

    /**
     * Must be set before rows are bound or tapped, because bindContent calls type.equals and the
     * click handler switches on it.
     */
    private String type;

    private Activity activity;

    LikeAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LikeViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_like_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LikeValue value = items.get(position);
        ((LikeViewHolder) holder).bind(value);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    void setType(String type) {
        this.type = type;
    }

    void updateItems(List<LikeValue> likes, boolean clearBefore) {
        // Null or empty input is ignored even when clearBefore is true, so the old rows stay.
        if (likes == null || likes.isEmpty()) return;

        if (items == null) items = new LinkedList<>();

        // The size is taken before clearing, so the removal notice covers every old row.
        int removed = clearBefore ? items.size() : 0;
        if (clearBefore) items.clear();

        items.addAll(likes);

        notifyItemRangeRemoved(0, removed);
        // With clearBefore true, 8 old rows and 5 new ones, this removes (0, 8) and inserts (0,
        // 5). With clearBefore false it removes (0, 0) and inserts (8, 5).
        notifyItemRangeInserted(items.size() - likes.size(), likes.size());
    }

    /**
     * 累赞列表一项的ViewHolder
     */
    private class LikeViewHolder extends RecyclerView.ViewHolder {

        private PostContentView titleView;
        private WebImageView avatarView;
        private WebImageView thumbView;
        private TextView timeView;
        private TextView briefView;

        private View.OnClickListener itemClickListener;
        private View.OnLongClickListener longClickListener;
        private View.OnClickListener avatarClickListener;

        LikeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.like_title);
            avatarView = itemView.findViewById(R.id.like_avatar);
            thumbView = itemView.findViewById(R.id.like_thumb);
            briefView = itemView.findViewById(R.id.like_brief);
            timeView = itemView.findViewById(R.id.like_time);
        }

        /**
         * Listeners are built first because bindContent hands avatarClickListener to the avatar
         * and the name, and its title callback calls the other two listeners.
         */
        void bind(final LikeValue value) {
            bindClickListeners(value);
            bindContent(value);
        }

        private void bindClickListeners(final LikeValue value) {
            // A long press is consumed and does nothing.
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            };
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "post", opens the post by postId. For "review", opens the comment detail
                    // by reviewId and postId. Any other type ignores the tap.
                    switch (type) {
                        case "post":
                            ActivitySlideDetail.open(activity, null, value.postId, HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
                            break;
                        case "review":
                            CommentDetailActivity.start(activity, null, value.reviewId, null, value.postId, "", HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
                            break;
                        default:
                            break;
                    }
                }
            };
            avatarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberActivity.launch(activity, null, value.creatorId);
                }
            };

            itemView.setOnLongClickListener(longClickListener);
            itemView.setOnClickListener(itemClickListener);
        }

        private void bindContent(final LikeValue value) {
            avatarView.setWebImage(ImageUrlBuilder.buildAvatar(value.creatorId, value.creatorAvatar));
            avatarView.setOnClickListener(avatarClickListener);

            // The creator name is passed as its own segment carrying avatarClickListener, separate
            // from the fixed suffix text.
            String realTitle = type.equals("post") ? " 赞了你的帖子" : " 赞了你的评论";
            PostContentView.TextSegment segment = new PostContentView.TextSegment(0, value.creatorName, -15425793, avatarClickListener);

            // Taps and long presses on the title go to the row's own listeners, so the title acts
            // like the rest of the row.
            titleView.setContent(realTitle, false, 0, new PostContentView.ClickCallback() {
                @Override
                public void onTap() {
                    itemClickListener.onClick(titleView);
                }

                @Override
                public void onLongPress() {
                    longClickListener.onLongClick(titleView);
                }
            }, segment);

            // createTime is treated as seconds and multiplied by 1000 for the formatter. A value
            // of 0 means no time, and INVISIBLE keeps the layout space.
            timeView.setText(value.createTime == 0 ? "" : DateFormatter.format(value.createTime * 1000L));
            timeView.setVisibility(value.createTime == 0 ? View.INVISIBLE : View.VISIBLE);

            // A thumbnail shows only when thumbId is nonzero and the item has an image or a video.
            // Otherwise the brief text shows, and it is hidden when the content is empty.
            if (value.thumbId != 0 && (value.hasImage || value.hasVideo)) {
                thumbView.setWebImage(ImageUrlBuilder.buildImage(value.thumbId, false));

                thumbView.setVisibility(View.VISIBLE);
                briefView.setVisibility(View.GONE);
            } else {
                thumbView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(value.content)) {
                    briefView.setVisibility(View.GONE);
                } else {
                    briefView.setVisibility(View.VISIBLE);
                    briefView.setText(value.content);
                }
            }
        }
    }
}
