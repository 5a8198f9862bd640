/*
 * Member-page toolbar that switches between a title mode and a compact member mode showing avatar,
 * nickname, KOL description and a follow button. Data arrives through setInfo or its wrappers
 * setMemberInfo and setInfoWithTitle, which bind the views, set the follow button and store the
 * member id; setToolbarShown then fades the two modes in and out with shared 240 ms animations.
 * Taps are reduced to integer action codes for one ToolbarClickListener: 0 back, 1 follow, 2
 * already followed, 4 more, 5 share, 6 avatar or nickname. The stored memberId is compared with
 * the signed-in user id to keep the follow button hidden on one's own page.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.KolInfo;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

/**
 * Toolbar
 */
public class MemberToolbar extends LinearLayout implements View.OnClickListener {

    private AvatarView avatarView;
    private TextView nicknameView;
    private TextView followStatusView;
    private TextView titleView;
    private TextView kolView;
    private View shareView;
    private View moreView;
    private ImageView navBackView;

    private ToolbarClickListener clickListener;

    /**
     * toolbarShown tracks whether the compact member mode is on; titleVisible records whether a
     * non-empty title was supplied and gates whether the title returns; followed mirrors
     * followState > 0 and picks action 2 over 1 on tap.
     */
    private boolean toolbarShown;
    private boolean titleVisible;
    private boolean followed;

    /**
     * Loaded once from SkinManager at construction, so setFollowState later uses the drawables of
     * the skin active at that time.
     */
    private Drawable redBackground;
    private Drawable greyBackground;
    private Animation fadeOutAnimation;
    /**
     * Loaded from the same alpha_out resource as fadeOutAnimation but without its listener, so
     * views faded with it are not hidden by that listener at the end.
     */
    private Animation showAnimation;
    private Animation fadeInAnimation;
    private long memberId;

    public MemberToolbar(Context context) {
        this(context, null);
    }

    public MemberToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_member_toolbar, this);
        bindViews();
        loadResources();
        setToolbarShown(false);
    }

    private void bindViews() {
        avatarView = (AvatarView) findViewById(R.id.member_toolbar_avatar_t);
        nicknameView = (TextView) findViewById(R.id.member_toolbar_nickname);
        followStatusView = (TextView) findViewById(R.id.member_toolbar_follow_status);
        shareView = findViewById(R.id.member_toolbar_icon_share);
        moreView = findViewById(R.id.member_toolbar_icon_more);
        titleView = (TextView) findViewById(R.id.member_toolbar_title);
        kolView = (TextView) findViewById(R.id.member_toolbar_kol);
        navBackView = (ImageView) this.findViewById(R.id.member_toolbar_nav_back);

        avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect rect) {
                if (clickListener != null) clickListener.onToolbarAction(6);
            }
        });
        nicknameView.setOnClickListener(this);
        followStatusView.setOnClickListener(this);
        navBackView.setOnClickListener(this);

        shareView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    private void loadResources() {
        // 背景
        greyBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_grey);
        redBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_red);

        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        fadeOutAnimation.setDuration(240);
        showAnimation.setDuration(240);
        fadeInAnimation.setDuration(240);

        // The avatar is hidden only when the fade-out ends, so it stays visible while it fades
        // instead of disappearing at once.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MemberToolbar.this.avatarView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolbarShown = false;
        titleVisible = false;
    }

    void setInfo(String nickname, KolInfo kolInfo, long memberId, long avatarId, int followStatus, boolean official) {
        // An empty nickname keeps the text from the previous bind.
        if (nicknameView != null && !TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }

        if (kolInfo != null && !TextUtils.isEmpty(kolInfo.description)) {
            kolView.setText(kolInfo.description);
            // The KOL line copies the nickname's visibility, so it shows only while the compact
            // mode is on.
            kolView.setVisibility(nicknameView.getVisibility());
        } else {
            kolView.setVisibility(GONE);
        }

        if (avatarView != null) {
            ImageRequestConfig requestConfig = ImageUrlBuilder.buildAvatar(memberId, avatarId);
            avatarView.bindKolInfo(requestConfig, kolInfo, official);
        }

        // Own page shows share and hides more; other members get more instead.
        boolean isSelf = memberId == CacheConfig.getAccountHelper().getUserId();
        if (isSelf) {
            shareView.setVisibility(VISIBLE);
            moreView.setVisibility(GONE);
        } else {
            moreView.setVisibility(VISIBLE);
            shareView.setVisibility(GONE);
        }

        setFollowState(followStatus);
        this.memberId = memberId;
    }

    void setMemberValue(MemberInfoBean memberInfo) {
        if (memberInfo == null) return;

        // official is passed as true only for flag value 1.
        setInfo(memberInfo.nickName, memberInfo.kolInfo, memberInfo.id, memberInfo.avatarId, memberInfo.followStatus,  memberInfo.official == 1);
    }

    public void setMemberInfo(MemberInfoBean memberInfo, String title) {
        setMemberValue(memberInfo);

        if (titleView == null) return;

        // An empty title only clears titleVisible and keeps the previous text; the title's
        // visibility itself changes only in setToolbarShown.
        if (TextUtils.isEmpty(title)) {
            titleVisible = false;
        } else {
            titleView.setText(title);
            titleVisible = true;
        }
    }

    public void setInfoWithTitle(String nickname, KolInfo kolInfo, long memberId, long avatarId, int followStatus, boolean official, String title) {
        setInfo(nickname, kolInfo, memberId, avatarId, followStatus, official);

        if (titleView == null) return;

        if (TextUtils.isEmpty(title)) {
            titleVisible = false;
        } else {
            titleView.setText(title);
            titleVisible = true;
        }
    }

    public void setToolbarShown(boolean show) {
        // A repeated value runs no animation and only re-hides the follow button on the signed-in
        // user's own page.
        if (show == toolbarShown) {
            if (CacheConfig.getAccountHelper().getUserId() == memberId) {
                followStatusView.setVisibility(View.GONE);
            }
            return;
        }
        toolbarShown = show;

        // The avatar is made visible before fading in; when hiding, the fade-out listener hides it
        // afterward.
        if (show) {
            avatarView.setVisibility(View.VISIBLE);
        }
        avatarView.startAnimation(show ? fadeInAnimation : fadeOutAnimation);

        nicknameView.setVisibility(show ? View.VISIBLE : View.GONE);
        nicknameView.startAnimation(show ? fadeInAnimation : showAnimation);

        if (show) {
            // kolView shows only if setInfo gave it text; when hiding, it is always gone.
            if (kolView.getText().length() == 0) {
                kolView.setVisibility(GONE);
            } else {
                kolView.setVisibility(VISIBLE);
            }
        } else {
            kolView.setVisibility(GONE);
        }

        kolView.startAnimation(show ? fadeInAnimation : showAnimation);
        // The title behaves inversely to the member info: visible when show is false, hidden when
        // show is true, and always gone if no title was set.
        if (titleVisible) {
            titleView.setVisibility(show ? View.GONE : View.VISIBLE);
            titleView.startAnimation(show ? showAnimation : fadeInAnimation);
        } else {
            titleView.setVisibility(GONE);
        }
        if (CacheConfig.getAccountHelper().getUserId() == memberId) {
            followStatusView.setVisibility(View.GONE);
        } else {
            followStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            followStatusView.startAnimation(show ? fadeInAnimation : showAnimation);
        }
    }

    public void setFollowState(int followState) {
        if (followStatusView == null) {
            return;
        }
        // On one's own page the button is hidden and followed keeps its previous value.
        if( CacheConfig.getAccountHelper().getUserId() == memberId){
            followStatusView.setVisibility(View.GONE);
            return;
        }
        // Values outside 0 to 2 keep the old text but are still styled by sign: 3 gets the grey
        // followed look, -1 the red unfollowed look.
        switch (followState) {
            case 0://未关注
                followStatusView.setText("关注");
                break;
            case 1://已关注
                followStatusView.setText("已关注");
                break;
            case 2://互相关注
                followStatusView.setText("互相关注");
                break;
        }

        followStatusView.setTextColor(followState > 0 ?
                SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_focus) :
                SkinManager.getInstance().getColor(R.color.member_tool_bar_text_color_unfocus));
        followStatusView.setBackground(followState > 0 ? greyBackground : redBackground);
        followed = followState > 0;
    }

    /**
     * Hides every member widget and leaves only more and the title; these visibilities hold until
     * a later setToolbarShown changes them.
     */
    public void setOnlyTitleToolbar(String title) {
        avatarView.setVisibility(GONE);
        nicknameView.setVisibility(GONE);
        kolView.setVisibility(GONE);
        followStatusView.setVisibility(GONE);
        moreView.setVisibility(VISIBLE);
        shareView.setVisibility(GONE);

        if (titleView == null) {
            return;
        }

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setIconLeft(int idrawable) {
        // A zero resource id is ignored, keeping the current back icon.
        if (navBackView == null || idrawable == 0) {
            return;
        }
        navBackView.setImageResource(idrawable);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is dropped.
        if (clickListener == null) return;

        int id = v.getId();
        switch (id) {
            case R.id.member_toolbar_nickname: //用户名
                clickListener.onToolbarAction(6);
                break;
            case R.id.member_toolbar_follow_status:// 关注按钮
                clickListener.onToolbarAction(followed ? 2 : 1);
                break;

            case R.id.member_toolbar_nav_back://返回按钮
                clickListener.onToolbarAction(0);
                break;
            case R.id.member_toolbar_icon_share://分享按钮
                clickListener.onToolbarAction(5);
                break;

            case R.id.member_toolbar_icon_more://更多按钮
                clickListener.onToolbarAction(4);
                break;
        }
    }

    public void setToolbarClickListener(ToolbarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static interface ToolbarClickListener {
        public void onToolbarAction(int action);
    }
}
