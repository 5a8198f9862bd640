/*
 * Shows a topic's header: its cover image, name, list text, follower count and a follow button
 * whose look and click action depend on the follow state. setHeaderViewData fills everything from
 * a TopicInfoBean, and setFollowed can also be called alone to switch the button. Taps are not
 * handled here; they go to the FollowActionListener, and the caller must call setFollowed again
 * once the follow or unfollow is done.
 */
package cn.galbelor.zuiyouLite.ui.topic.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.facebook.drawee.drawable.ScalingUtils;

import skin.base.res.core.SkinManager;

public class TopicHeaderView extends RelativeLayout {

    /**
     * The labels, the two colors and the two backgrounds form two sets, and setFollowed applies
     * one whole set at a time.
     */
    private final String attendedText = "已关注";
    private final String unattendedText = "+ 关注";
    private final int attendedColor;
    private final int unattendedColor;

    private WebImageView avatarView;
    private TextView numberView;
    private TextView nameView;
    private TextView followView;

    private TextView listShowView;

    private Drawable attendedBackground;
    private Drawable unattendedBackground;

    private FollowActionListener headerClickListener;

    /**
     * The constructors do not call each other, so each one resolves both skin colors itself before
     * initViews, because the final color fields can only be assigned in a constructor.
     */
    public TopicHeaderView(Context context) {
        super(context);
        attendedColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_focus);
        unattendedColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_unfocus);
        initViews();
    }

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attendedColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_focus);
        unattendedColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_unfocus);
        initViews();
    }

    public TopicHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attendedColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_focus);
        unattendedColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_unfocus);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as the root adds the layout's children to this view, so every
        // findViewById below must come after this call.
        inflater.inflate(R.layout.layout_topic_header_view, this);

        avatarView = (WebImageView) findViewById(R.id.topic_header_avatar);
        numberView = (TextView) findViewById(R.id.topic_header_number);
        nameView = (TextView) findViewById(R.id.topic_header_name);
        followView = (TextView) findViewById(R.id.topic_header_follow);

        listShowView = (TextView) findViewById(R.id.topic_head_list_show);


        // Both backgrounds are fetched once here and reused on every follow-state change.
        attendedBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_attend_grey);
        unattendedBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_red);

        avatarView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    public void setHeaderViewData(TopicInfoBean bean) {
        // A null bean is ignored, and the view keeps whatever it showed before.
        if (bean == null) {
            return;
        }
        bindTopic(bean);
        // Only atted equal to 1 counts as followed; 0 or any other value shows the unfollowed
        // button.
        boolean attended = bean.atted == 1;
        setFollowed(attended);
    }

    private void bindTopic(TopicInfoBean topic) {
        // The failure and placeholder images are set before the load starts, so the default avatar
        // shows while loading or when the cover fails to load.
        avatarView.getHierarchy().setFailureImage(R.mipmap.default_image_avatar, ScalingUtils.ScaleType.CENTER_CROP);
        avatarView.getHierarchy().setPlaceholderImage(R.mipmap.default_image_avatar, ScalingUtils.ScaleType.CENTER_CROP);
        // 设置头像
        avatarView.setWebImage(ImageUrlBuilder.buildImage(topic.topicCoverID, false));
        // 话题名称
        nameView.setText(topic.topicName);
        //list_show
        listShowView.setText(topic.list_show);
        // 关注人数
        String human = String.valueOf(topic.partners) + " 人关注";
        // For example, partners 25 gives the text "25 人关注".
        numberView.setText(human);
    }

    /**
     * Each call replaces the click listener, so a tap always matches the state shown last: a
     * followed button calls onUnfollow and an unfollowed one calls onFollow.
     */
    public void setFollowed(boolean followed) {
        if (followed) {
            followView.setTextColor(attendedColor);
            followView.setText(attendedText);
            followView.setBackground(attendedBackground);
            followView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, not when setFollowed runs, so it
                    // can be set after binding; while it is null, taps do nothing.
                    if (headerClickListener != null) {
                        headerClickListener.onUnfollow();
                    }
                }
            });
        } else {
            followView.setTextColor(unattendedColor);
            followView.setText(unattendedText);
            followView.setBackground(unattendedBackground);
            followView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerClickListener != null) {
                        headerClickListener.onFollow();
                    }
                }
            });
        }
    }

    public void setOnHeaderClickListener(FollowActionListener listener) {
        this.headerClickListener = listener;
    }

    public interface FollowActionListener {

        void onFollow();

        void onUnfollow();
    }

}
