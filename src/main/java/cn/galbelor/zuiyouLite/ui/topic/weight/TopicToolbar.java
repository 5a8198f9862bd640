/*
 * Top toolbar for a topic or user page: an avatar, a name, an info line and a follow button that
 * fade in and out together with setToolbarVisible. The three-argument constructor inflates the
 * layout, looks up the views, loads the backgrounds and fades, and starts with the toolbar hidden.
 * bindData fills the content, and setFollowed keeps the follow flag. Clicks become integer action
 * codes passed to one ToolbarActionListener, and the follow code depends on that stored flag.
 */
package cn.galbelor.zuiyouLite.ui.topic.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.facebook.drawee.drawable.ScalingUtils;

import skin.base.res.core.SkinManager;

public class TopicToolbar extends LinearLayout implements View.OnClickListener {

    private final int focusColor;
    private final int unfocusColor;

    private WebImageView avatarView;
    private TextView nameView;
    private TextView infoView;

    private View avatarLayout;
    private View valueLayout;

    private TextView followStatusView;

    private Drawable followedBackground;
    private Drawable unfollowedBackground;
    /**
     * Mirrors the last value given to setFollowed, and decides whether a follow tap reports action
     * 3 or 4.
     */
    private boolean followed;

    private Animation avatarHideAnimation;
    private Animation valueHideAnimation;
    private Animation showAnimation;

    /**
     * The last visibility that was applied; it lets repeated calls with the same value return
     * without restarting the fades.
     */
    private boolean toolbarVisible;

    private ToolbarActionListener toolbarClickListener;

    /**
     * Both shorter constructors chain to the three-argument one, so the colors are resolved and
     * the views are built only once.
     */
    public TopicToolbar(Context context) {
        this(context, null);
    }

    public TopicToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        focusColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_focus);
        unfocusColor = SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_unfocus);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_topic_toolbar, this);
        // The views must be bound before the visibility calls below; initAnimations loads the
        // backgrounds that setFollowed needs.
        bindViews();

        initAnimations();
        tintLeftIcon();

        avatarLayout.setVisibility(View.GONE);
        valueLayout.setVisibility(View.GONE);
        followStatusView.setVisibility(View.GONE);
        // initAnimations has already set toolbarVisible to false, so this call returns at once;
        // the GONE calls above are what actually hide the parts at start.
        setToolbarVisible(false);
    }

    private void tintLeftIcon() {
        ImageView leftIcon = (ImageView) findViewById(R.id.topic_toolbar_left);
        leftIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
    }

    private void bindViews() {
        avatarView = (WebImageView) findViewById(R.id.topic_toolbar_avatar);
        nameView = (TextView) findViewById(R.id.topic_toolbar_name);
        infoView = (TextView) findViewById(R.id.topic_toolbar_info);
        followStatusView = (TextView) findViewById(R.id.topic_toolbar_follow_status);

        avatarLayout = findViewById(R.id.topic_toolbar_avatar_layout);
        valueLayout = findViewById(R.id.topic_toolbar_value_layout);

        // 左侧图标事件
        findViewById(R.id.topic_toolbar_left).setOnClickListener(this);
        // 关注事件
        followStatusView.setOnClickListener(this);

        avatarView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    private void initAnimations() {
        float height = getResources().getDimension(R.dimen.status_bar_height);
        // Top padding equal to the status bar height keeps the toolbar contents below the status
        // bar.
        findViewById(R.id.topic_toolbar_root_view).setPadding(0, (int) height, 0, 0);

        followedBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_attend_grey);
        unfollowedBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_red);

        // anim
        avatarHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        valueHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);

        // set duration
        avatarHideAnimation.setDuration(240);
        valueHideAnimation.setDuration(240);
        showAnimation.setDuration(240);

        // 头像消失监听
        avatarHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                 avatarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 默认
        followed = false;
        toolbarVisible = false;
    }

    public void bindData(String name, String info, long userId, boolean followed) {
        avatarView.getHierarchy().setFailureImage(R.mipmap.default_image_avatar, ScalingUtils.ScaleType.CENTER_CROP);
        avatarView.getHierarchy().setPlaceholderImage(R.mipmap.default_image_avatar, ScalingUtils.ScaleType.CENTER_CROP);

        // The userId is passed to ImageUrlBuilder as the image id for the avatar.
        avatarView.setWebImage(ImageUrlBuilder.buildImage(userId, false));
        nameView.setText(name);
        infoView.setText(info);
        setFollowed(followed);
    }

    /**
     * This relies on the backgrounds loaded in initAnimations and stores the flag so that onClick
     * can report the current state.
     */
    public void setFollowed(boolean followed) {
        followStatusView.setTextColor(followed ? focusColor : unfocusColor);
        followStatusView.setText(followed ? "已关注" : "关注");
        followStatusView.setBackground(followed ? followedBackground : unfollowedBackground);
        this.followed = followed;
    }

    public void setToolbarVisible(boolean visible) {

        // If the state is unchanged, it returns early, so scroll callbacks can call this again and
        // again without restarting the animations.
        if (visible == toolbarVisible) {
            return;
        }

        // 展示动画
        if (visible) {
            // On show, the avatar becomes visible before its fade-in; on hide, it stays visible
            // until avatarHideAnimation ends.
            avatarLayout.setVisibility(View.VISIBLE);
        }
        avatarLayout.startAnimation(visible ? showAnimation : avatarHideAnimation);
        valueLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When showing, one showAnimation instance runs on all three views; when hiding,
        // valueHideAnimation is shared by the value layout and the follow button.
        valueLayout.startAnimation(visible ? showAnimation : valueHideAnimation);
        followStatusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        followStatusView.startAnimation(visible ? showAnimation : valueHideAnimation);

        toolbarVisible = visible;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every click is dropped.
        if (toolbarClickListener == null) {
            return;
        }
        int id = v.getId();
        // Maps view ids to action codes: left icon 0, right_1 1, right_2 2, and the follow button
        // 3 or 4. Other ids do nothing.
        switch (id) {
            case R.id.topic_toolbar_left:
                toolbarClickListener.onToolbarAction(0);
                break;
            case R.id.topic_toolbar_right_1:
                toolbarClickListener.onToolbarAction(1);
                break;
            case R.id.topic_toolbar_right_2:
                toolbarClickListener.onToolbarAction(2);
                break;
            case R.id.topic_toolbar_follow_status:
                // 3: 当前已关注, 4: 当前未关注
                toolbarClickListener.onToolbarAction(followed ? 3 : 4);
                break;
        }
    }

    public void setToolbarClickListener(ToolbarActionListener listener) {
        this.toolbarClickListener = listener;
    }

    public interface ToolbarActionListener {
        void onToolbarAction(int action);
    }
}
