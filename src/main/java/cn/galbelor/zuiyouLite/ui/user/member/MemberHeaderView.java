/*
 * Builds the profile header of a member page and fills it from a MemberInfoBean. The constructor
 * inflates the layout, looks up the child views, wires clicks and tints icons with skin colors;
 * after that the owner pushes data in through setMemberInfo, setLengthInfo and setAttendState.
 * Taps on the follow, message and avatar controls are forwarded to the HeaderViewListener the
 * owner sets, while the follow and fans counters and the edit button open screens directly. The
 * memberId stored by setMemberInfo is what the counter taps compare with the signed-in user id, so
 * it must be bound before those taps open the right list.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import cn.galbelor.base.util.NumberFormatUtil;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import cn.melsania.image.loader.ImageLoader;
import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.data.member.EpauletPP;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.me.edit.ActivityEditProfile;
import cn.galbelor.zuiyouLite.ui.user.fans.ActivityFansList;
import cn.galbelor.zuiyouLite.ui.user.follower.ActivityFollowerList;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;

/**
 * 这是用户详情的 header 页
 */
public class MemberHeaderView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView infoView;
    private AvatarView avatarView;
    private TextView attCountView;
    private TextView fansCountView;
    private HeaderViewListener headerViewListener;
    private View attendEachOtherView;
    private View attendView;
    private View hasAttendView;
    private View messageView;
    private View editView;
    private TextView editInfoView;
    private LinearLayout epauletContainer;
    private TextView lengthValueView;
    private WebImageView lengthGifView;
    private ImageView genderIconView;
    private TextView authenticationView;
    private TextView idView;
    private TextView likeCountView;
    private View funLayout;
    private View epauletLayout;
    private View epauletDivider;
    private View valueLayout;
    private View kolLayout;
    private WebImageView kolIconView;
    private TextView kolDesView;

    /**
     * Id of the member last passed to setMemberInfo, 0 until then; compared with the signed-in
     * account id to decide whether the follower and fans lists open in self mode.
     */
    private long memberId;

    public MemberHeaderView(Context context) {
        this(context, null);
    }

    public MemberHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Order matters: bindViews must fill the view fields before bindListeners and applySkinColors
     * dereference them, and all three rely on the layout inflated first.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_member_header_view, this);
        bindViews();
        bindListeners();
        applySkinColors();
    }

    private void applySkinColors() {
        // 应用主题
        genderIconView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        lengthGifView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        // Only the left compound drawable gets a color, since the array holds a single entry; the
        // other three sides are left as they are.
        tintCompoundDrawables(authenticationView, new int[]{R.color.layer_cover_skin_model_icon});
    }

    /**
     * 为TextView四周的drawable设置着色
     *
     * @param textView  需要着色的textView
     * @param skinColor 必须和drawableLeft, drawableTop, drawableRight, drawableBottom 四个顺序一致
     */
    private void tintCompoundDrawables(TextView textView, int[] skinColor) {
        if (textView == null) {
            return;
        }
        // getCompoundDrawables returns four slots in left, top, right, bottom order, so more than
        // four colors would index past it; an empty array or more than four entries leaves the
        // view unchanged.
        int colorLength = skinColor.length;
        if (colorLength <= 0 || colorLength > 4) {
            return;
        }

        Drawable[] drawables = textView.getCompoundDrawables();
        for (int i = 0; i < colorLength; i++) {
            // A zero color id or an empty slot is skipped, so callers can tint only some sides,
            // e.g. {0, id} tints just the top drawable.
            if (skinColor[i] != 0 && drawables[i] != null) {
                drawables[i].setColorFilter(SkinManager.getInstance().getColor(skinColor[i]), PorterDuff.Mode.SRC_ATOP);
                // Bounds are reset to the drawable's minimum size because setCompoundDrawables
                // draws with the bounds the drawables already have; reassigning all four then
                // makes the view use the tinted drawables.
                drawables[i].setBounds(0, 0, drawables[i].getMinimumWidth(), drawables[i].getMinimumHeight());
            }
        }

        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.member_header_name);
        infoView = (TextView) findViewById(R.id.member_header_info);
        idView = (TextView) findViewById(R.id.member_header_id);
        avatarView = (AvatarView) findViewById(R.id.member_header_avatar_view);
        attCountView = (TextView) findViewById(R.id.member_header_att_count);
        fansCountView = (TextView) findViewById(R.id.member_header_fans_count);
        likeCountView = (TextView) findViewById(R.id.member_header_like_count);
        attendEachOtherView = findViewById(R.id.member_attend_each_other);
        funLayout = findViewById(R.id.member_header_fun_layout);
        hasAttendView = findViewById(R.id.member_header_has_attend);
        messageView = findViewById(R.id.member_header_message);
        attendView = findViewById(R.id.member_header_attend);
        editInfoView = (TextView) findViewById(R.id.member_header_edit_info);
        editView = findViewById(R.id.member_header_edit);
        epauletContainer = (LinearLayout) findViewById(R.id.member_header_epaulet_container);
        epauletLayout = findViewById(R.id.member_header_epaulet_layout);
        epauletDivider = findViewById(R.id.member_header_epaulet_divide);
        lengthValueView = (TextView) findViewById(R.id.member_header_length_value);
        lengthGifView = (WebImageView) findViewById(R.id.member_header_length_gif);
        valueLayout = findViewById(R.id.member_header_value_layout);
        kolLayout = findViewById(R.id.member_header_kol_layout);
        kolIconView = (WebImageView) findViewById(R.id.member_header_kol_icon);
        kolDesView = (TextView) findViewById(R.id.member_header_kol_des);
        genderIconView = (ImageView) findViewById(R.id.member_header_gender_icon);
        authenticationView = (TextView) findViewById(R.id.member_header_authentication);
    }

    private void bindListeners() {
        findViewById(R.id.member_header_att_ll).setOnClickListener(this);
        findViewById(R.id.member_header_fans_ll).setOnClickListener(this);

        attendEachOtherView.setOnClickListener(this);
        hasAttendView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        attendView.setOnClickListener(this);
        editView.setOnClickListener(this);

        // Makes the member id text selectable so it can be copied from the header.
        idView.setTextIsSelectable(true);

        // Forwards the avatar's bounds unchanged; a tap is dropped if no listener has been set
        // yet.
        avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect rect) {
                if (headerViewListener != null) {
                    headerViewListener.onAvatarClick(rect);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.member_header_att_ll: // 关注
                openFollowerList();
                break;
            case R.id.member_header_fans_ll: // 粉丝
                openFansList();
                break;

            // The mutual-follow and already-followed buttons report the same callback, so the
            // listener cannot tell those two states apart from the tap alone.
            case R.id.member_attend_each_other: //互相关注
            case R.id.member_header_has_attend: //已关注
                if (headerViewListener != null) {
                    headerViewListener.onAttendedClick();
                }
                break;

            case R.id.member_header_message:
                if (headerViewListener != null) {
                    headerViewListener.onMessageClick();
                }
                break;

            case R.id.member_header_attend:
                if (headerViewListener != null) {
                    headerViewListener.onAttendClick();
                }
                break;

            // Opens the profile editor directly instead of going through the listener.
            case R.id.member_header_edit: //完善资料
                ActivityEditProfile.start(getContext());
                break;
        }
    }

    private void openFollowerList() {
        // Needs a FragmentActivity because the phone-binding check takes one; in any other context
        // the tap does nothing.
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        boolean isSelf = memberId == CacheConfig.getAccountHelper().getUserId();
        // Opening one's own list first requires a bound phone, and a false result from
        // checkPhoneBind stops navigation; another member's list opens without the check. This
        // list passes 1009 while the fans list passes 1008.
        if (isSelf) {
            if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1009)) {
                ActivityFollowerList.start(getContext(), memberId, isSelf);
            }
        } else {
            ActivityFollowerList.start(getContext(), memberId, isSelf);
        }
    }

    private void openFansList() {
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        boolean isSelf = memberId == CacheConfig.getAccountHelper().getUserId();
        if (isSelf) {
            if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1008)) {
                ActivityFansList.start(getContext(), memberId, isSelf);
            }
        } else {
            ActivityFansList.start(getContext(), memberId, isSelf);
        }
    }

    public void setMemberInfo(MemberInfoBean memberInfo, long likesCount) {
        // A null bean is ignored and leaves the previous content in place.
        if (memberInfo == null) return;
        bindMemberInfo(memberInfo, likesCount);
        setEpauletValue(memberInfo.epauletPPList);

        // memberId is recorded after binding; bindMemberInfo reads memberInfo.id itself, so it
        // does not depend on this field.
        memberId = memberInfo.id;

        // Builds the achievement line from the hot-post and featured-comment counts, skipping zero
        // counts: hots=3, gods=5 gives "3次热帖，5次神评", hots=3, gods=0 gives "3次热帖", and both zero
        // leaves it empty so the view is hidden.
        StringBuilder builder = new StringBuilder();
        if (memberInfo.hots != 0 && memberInfo.gods != 0) {
            builder.append(memberInfo.hots).append("次热帖，").append(memberInfo.gods).append("次神评");
        } else if (memberInfo.hots != 0) {
            builder.append(memberInfo.hots).append("次热帖");
        } else if (memberInfo.gods != 0) {
            builder.append(memberInfo.gods).append("次神评");
        }

        if (TextUtils.isEmpty(builder.toString())) {
            authenticationView.setVisibility(GONE);
        } else {
            authenticationView.setVisibility(VISIBLE);
            authenticationView.setText(builder.toString());
        }
    }

    private void bindMemberInfo(MemberInfoBean memberInfo, long likesCount) {
        ImageRequestConfig requestConfig = ImageUrlBuilder.buildAvatar(memberInfo, true);
        // official is true only when the flag is exactly 1; any other value binds the avatar as
        // non-official.
        boolean isOfficial = memberInfo.official == 1;
        avatarView.bindKolInfo(requestConfig, memberInfo.kolInfo, isOfficial);

        nameView.setText(memberInfo.nickName);

        // The placeholder signature differs for the signed-in user (a prompt to add one) and for
        // others; it is shown whenever userSign is null or empty.
        String defaultDes = (CacheConfig.getAccountHelper().getUserId() == memberInfo.id) ? "添加个人描述，简单的介绍下自己" : "ta还没有设置签名";
        String content = (!TextUtils.isEmpty(memberInfo.userSign)) ? memberInfo.userSign : defaultDes;
        infoView.setText(content);

        // A zero pyID counts as absent and hides the id row.
        if (memberInfo.pyID != 0) {
            StringBuilder pid = new StringBuilder();
            pid.append("皮友号：").append(memberInfo.pyID);
            idView.setVisibility(VISIBLE);
            idView.setText(pid.toString());
        } else {
            idView.setVisibility(GONE);
        }

        // Gender 1 and 2 pick dedicated icons; any other value, including 0, falls back to the
        // neutral icon.
        switch (memberInfo.gender) {
            case 1:
                genderIconView.setImageResource(R.mipmap.icon_male);
                break;
            case 2:
                genderIconView.setImageResource(R.mipmap.icon_female);
                break;
            default:
                genderIconView.setImageResource(R.mipmap.icon_un_male);
                break;
        }

        // The KOL row appears when kolInfo exists and at least one of description, day icon or
        // night icon is non-empty; the icon and the description are then each hidden when their
        // own data is empty.
        if (memberInfo.kolInfo != null
                && (!TextUtils.isEmpty(memberInfo.kolInfo.description) || !TextUtils.isEmpty(memberInfo.kolInfo.iconUrl) || !TextUtils.isEmpty(memberInfo.kolInfo.iconUrlNight))) {
            kolLayout.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(memberInfo.kolInfo.iconUrl) && TextUtils.isEmpty(memberInfo.kolInfo.iconUrlNight)) {
                kolIconView.setVisibility(GONE);
            } else {
                // The URL is picked by the night-mode flag at bind time, falling back to the other
                // URL when the picked one is empty.
                boolean isNight = ThemeManager.getInstance().isNightMode();
                String kolIconUrl = isNight ? memberInfo.kolInfo.iconUrlNight : memberInfo.kolInfo.iconUrl;
                if (TextUtils.isEmpty(kolIconUrl)) {
                    // Example: in night mode with only iconUrl set, iconUrl is still shown; the
                    // outer check guarantees at least one of the two URLs is non-empty here.
                    kolIconUrl = isNight ? memberInfo.kolInfo.iconUrl : memberInfo.kolInfo.iconUrlNight;
                }
                kolIconView.setImageURI(kolIconUrl);
                kolIconView.setVisibility(VISIBLE);
            }

            if (TextUtils.isEmpty(memberInfo.kolInfo.description)) {
                kolDesView.setVisibility(GONE);
            } else {
                kolDesView.setText(memberInfo.kolInfo.description);
                kolDesView.setVisibility(VISIBLE);
            }

            // A new click listener is set on every bind, and the URL is resolved through ApiUrls
            // only when the row is tapped.
            kolLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开认证说明页面
                    String url = ApiUrls.resolve("https://$$/pp/kol/entry");
                    WebActivity.open(getContext(), JsBridgeParams.create("官方认证", url));
                }
            });
        } else {
            kolLayout.setVisibility(GONE);
        }

        // Counts are formatted with DimenUtil.formatCount; the like count comes from the caller,
        // not from the bean.
        attCountView.setText(DimenUtil.formatCount(memberInfo.followCount));
        fansCountView.setText(DimenUtil.formatCount(memberInfo.fansCount));
        likeCountView.setText(DimenUtil.formatCount(likesCount));

        // Own page shows the edit button and hides the follow/message row; other members get the
        // reverse, with the follow buttons chosen from followStatus.
        if (memberInfo.id == CacheConfig.getAccountHelper().getUserId()) { // 自己页面
            int completeInfoPoint = CacheConfig.getAccountHelper().getProfileReward();
            // The reward hint appears only for a positive reward; zero or a negative value hides
            // it.
            if (completeInfoPoint <= 0) {
                editInfoView.setVisibility(GONE);
            } else {
                editInfoView.setVisibility(VISIBLE);
                StringBuilder str = new StringBuilder();
                str.append("完善资料，即可领").append(NumberFormatUtil.format(completeInfoPoint));
                editInfoView.setText(str.toString());
            }
            editView.setVisibility(VISIBLE);
            funLayout.setVisibility(GONE);
        } else { // 他人页面
            funLayout.setVisibility(VISIBLE);
            editInfoView.setVisibility(GONE);
            editView.setVisibility(GONE);
            setAttendState(memberInfo.followStatus);
        }
    }

    private void setEpauletValue(List<EpauletPP> epauletPPList) {
        // A null or empty list hides both the badge row and its divider and returns early.
        if (epauletPPList == null || epauletPPList.isEmpty()) {
            epauletLayout.setVisibility(GONE);
            epauletDivider.setVisibility(GONE);
            return;
        }

        epauletLayout.setVisibility(VISIBLE);
        epauletDivider.setVisibility(VISIBLE);
        // Existing badges are removed first so repeated binds do not stack children.
        epauletContainer.removeAllViews();
        for (EpauletPP epauletPP : epauletPPList) {
            epauletContainer.addView(new EpauletView(getContext(), epauletPP.imgUrl, epauletPP.clickUrl, false));
        }

        // Lists shorter than four are padded with empty EpauletView placeholders up to four
        // children: with 1 badge the loop runs i=0..2 and adds 3, with 3 badges it runs only i=2
        // and adds 1. Lists of four or more are shown in full without padding.
        if (epauletPPList.size() < 4) {
            int loop = epauletPPList.size() - 1;
            for (int i = loop; i < 3; i++) {
                epauletContainer.addView(new EpauletView(getContext(), false));
            }
        }
    }

    public void setLengthInfo(String gifUrl, int point) {
        // The whole value area is hidden if point is zero or negative, the gif URL is empty, or
        // the config asks to remove points; any one of these is enough.
        if (point <= 0 || TextUtils.isEmpty(gifUrl) || ConfigManager.getInstance().shouldRemovePoint()) {
            valueLayout.setVisibility(GONE);
            lengthGifView.setVisibility(GONE);
            return;
        }

        if (lengthGifView != null) {
            lengthGifView.setVisibility(VISIBLE);
            // The controller carries the gif URI with auto-play on so the animation starts once
            // loaded; the ImageLoader call sets FIT_CENTER scaling on the view, and the controller
            // is attached after it.
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(gifUrl))
                    .setAutoPlayAnimations(true)
                    .build();
            ImageLoader.with(getContext()).scaleType(ScalingUtils.ScaleType.FIT_CENTER).into(lengthGifView);
            lengthGifView.setController(controller);
        }

        if (lengthValueView != null && valueLayout != null) {
            valueLayout.setVisibility(VISIBLE);
            // point is known to be positive here because of the early return.
            lengthValueView.setText(NumberFormatUtil.format(point));
        }
    }


    /**
     * 设置关注状态
     */
    public void setAttendState(int followState) {
        // Returns silently if any of the three buttons is missing.
        if (attendView == null || hasAttendView == null || attendEachOtherView == null) return;

        // Each known state shows exactly one of the three buttons; a value outside 0 to 2 leaves
        // the current visibilities unchanged.
        switch (followState) {
            case 0:// 未关注
                attendEachOtherView.setVisibility(GONE);
                hasAttendView.setVisibility(GONE);
                attendView.setVisibility(VISIBLE);
                break;
            case 1:// 已关注
                attendEachOtherView.setVisibility(GONE);
                hasAttendView.setVisibility(VISIBLE);
                attendView.setVisibility(GONE);
                break;
            case 2:// 互相关注
                attendEachOtherView.setVisibility(VISIBLE);
                hasAttendView.setVisibility(GONE);
                attendView.setVisibility(GONE);
                break;
        }
    }

    /**
     * The listener is read at tap time, so it may be set before or after data binding; a null
     * listener turns the forwarded taps into no-ops.
     */
    public void setOnHeaderViewClickListener(HeaderViewListener headerViewListener) {
        this.headerViewListener = headerViewListener;
    }

    /**
     * 用户详情 header view 回调
     */
    public static interface HeaderViewListener {

        void onMessageClick();

        /**
         * Receives the avatar bounds exactly as AvatarView reports them.
         */
        void onAvatarClick(Rect bounds);

        /**
         * Fired by the follow button, which is visible only for followState 0.
         */
        void onAttendClick();

        /**
         * Shared by the already-followed and mutual-follow buttons.
         */
        void onAttendedClick();
    }
}
