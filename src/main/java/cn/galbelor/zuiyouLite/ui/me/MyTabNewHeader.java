/*
 * Builds the header of the user's own tab: it inflates a fixed layout, caches its child views,
 * tints icons from the current skin and routes taps to profile, follower, fan, member-detail and
 * web screens. bindMemberInfo fills the name, counts and growth badges from a member bean and
 * stores memberId, which most of the open methods pass on or compare with the logged-in user id.
 * setPointValue separately drives the animated point number and logo, and stores the URL that
 * openLengthWeb needs. Until bindMemberInfo runs, memberId is zero; until setPointValue stores a
 * non-empty URL, tapping the length area does nothing.
 */
package cn.galbelor.zuiyouLite.ui.me;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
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

import skin.base.res.core.SkinManager;
import skin.core.view.SkinAware;

import cn.melsania.image.loader.ImageLoader;
import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.me.edit.ActivityEditProfile;
import cn.galbelor.zuiyouLite.ui.user.fans.ActivityFansList;
import cn.galbelor.zuiyouLite.ui.user.follower.ActivityFollowerList;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.MultiScrollNumber;
import cn.galbelor.zuiyouLite.widget.guide.GuideUtils;
import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.solvevio.components.log.Logger;

public class MyTabNewHeader extends LinearLayout implements View.OnClickListener, SkinAware {

    private AvatarView avatarView;
    private TextView codeText;
    private TextView nameText;
    private TextView infoText;
    private TextView fansCountText;
    private TextView likeCountText;
    private TextView attendCountText;
    private TextView fansInfoText;
    private TextView likeInfoText;
    private WebImageView lengthImage;
    private MultiScrollNumber lengthNumber;
    private View lengthLayout;
    private View getDogView;

    /**
     * Id of the member shown, set by bindMemberInfo; zero until then.
     */
    private long memberId;
    /**
     * Target of the length-area tap; null when the last accepted point bean had none, and
     * openLengthWeb then returns early.
     */
    private String clickUrl;
    /**
     * Last logo URL loaded into lengthImage, so a repeated bean skips rebuilding the controller;
     * reset to null when the point row hides.
     */
    private String logoUrl;
    /**
     * Last point value pushed to lengthNumber; a bean with the same value does not restart the
     * scroll animation.
     */
    private int pointValue;

    public MyTabNewHeader(Context context) {
        this(context, null);
    }

    public MyTabNewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabNewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Order matters: applySkin and setListeners use the fields that bindViews fills, so they must
     * run after inflation and binding.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_tab_new_header, this);
        bindViews();
        applySkin();
        setListeners();
    }

    private void bindViews() {
        avatarView = findViewById(R.id.new_header_avatar);
        codeText = findViewById(R.id.new_header_code);
        nameText = findViewById(R.id.new_header_name);
        infoText = findViewById(R.id.new_header_info);

        fansCountText = findViewById(R.id.new_header_fans_count);
        likeCountText = findViewById(R.id.new_header_like_count);
        attendCountText = findViewById(R.id.new_header_attend_count);

        lengthImage = findViewById(R.id.new_header_length_img);
        lengthNumber = findViewById(R.id.new_header_length_info);
        lengthLayout = findViewById(R.id.new_header_length_layout);

        getDogView = findViewById(R.id.new_header_get_dog);

        fansInfoText = findViewById(R.id.new_header_fans_info);
        likeInfoText = findViewById(R.id.new_header_like_info);
    }

    private void setListeners() {
        findViewById(R.id.new_header_info_layout).setOnClickListener(this);
        findViewById(R.id.new_header_fans_layout).setOnClickListener(this);
        findViewById(R.id.new_header_attend_layout).setOnClickListener(this);
        lengthLayout.setOnClickListener(this);
        // The avatar gets its own callback here rather than the shared click listener.
        avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect rect) {
                openProfile();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_header_attend_layout:
                openFollowerList();
                break;
            case R.id.new_header_avatar:
                openProfile();
                break;
            case R.id.new_header_fans_layout:
                openFansList();
                break;
            case R.id.new_header_info_layout:
                openMemberDetail();
                break;
            case R.id.new_header_length_layout:
                // The guide-shown flag is reset before navigation, whether or not openLengthWeb
                // then opens anything.
                GuideUtils.resetGuideShown();
                openLengthWeb();
                break;
        }
    }

    private void applySkin() {
        ((ImageView) findViewById(R.id.my_header_arrow)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        lengthImage.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        // Only the right-hand slot, index 2, is tinted; zeros leave left and top alone, and bottom
        // is not listed.
        setDrawableColors(nameText, new int[]{0, 0, R.color.layer_cover_skin_model_icon});
    }

    /**
     * Tints compound drawables in left, top, right, bottom order, one colour resource per slot; a
     * zero id or a missing drawable leaves that slot alone, and an empty array or one longer than
     * four is ignored. Bounds are reset to the minimum size because setCompoundDrawables draws
     * with whatever bounds each drawable already has.
     */
    private void setDrawableColors(TextView target, int[] colorResIds) {
        if (target == null) return;

        int drawableCount = colorResIds.length;
        if (drawableCount <= 0 || drawableCount > 4) return;

        Drawable[] drawables = target.getCompoundDrawables();
        for (int i = 0; i < drawableCount; i++) {
            if (colorResIds[i] != 0 && drawables[i] != null) {
                drawables[i].setColorFilter(SkinManager.getInstance().getColor(colorResIds[i]), PorterDuff.Mode.SRC_ATOP);
                drawables[i].setBounds(0, 0, drawables[i].getMinimumWidth(), drawables[i].getMinimumHeight());
            }
        }
        // All four slots are set back, so untouched ones keep their drawables.
        target.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Guests and other members go to the detail page; only the logged-in user viewing their own id
     * opens the editor. Example: user 42 with memberId 42 edits, and with memberId 7 sees details.
     */
    private void openProfile() {
        if (CacheConfig.getAccountHelper().isGuest())
            openMemberDetail();
        else if (CacheConfig.getAccountHelper().getUserId() == memberId)
            ActivityEditProfile.start(getContext());
        else
            openMemberDetail();
    }

    private void openMemberDetail() {
        // checkPhoneBind needs a FragmentActivity, so any other context drops the tap; a false
        // result also stops navigation, and each caller passes its own request code.
        if (!(getContext() instanceof FragmentActivity)) return;
        if (!CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1012))
            return;

        MemberActivity.launch(getContext(), null, memberId);
    }

    private void openFollowerList() {
        if (!(getContext() instanceof FragmentActivity)) return;

        // Only the user's own list requires the phone-bind check, and only this branch passes true
        // as the third argument.
        if (memberId == CacheConfig.getAccountHelper().getUserId()) {
            if (!CertifyChecker.checkPhoneBind((FragmentActivity) getContext(),
                    "member_detail", 1009))
                return;

            ActivityFollowerList.start(getContext(), memberId, true);
        } else {
            ActivityFollowerList.start(getContext(), memberId, false);
        }
    }

    private void openFansList() {
        if (!(getContext() instanceof FragmentActivity)) return;

        // Same split as openFollowerList, with its own request code.
        if (memberId == CacheConfig.getAccountHelper().getUserId()) {
            if (!CertifyChecker.checkPhoneBind((FragmentActivity) getContext(),
                    "member_detail", 1008))
                return;

            ActivityFansList.start(getContext(), memberId, true);
        } else {
            ActivityFansList.start(getContext(), memberId, false);
        }
    }

    private void openLengthWeb() {
        if (!(getContext() instanceof FragmentActivity) || TextUtils.isEmpty(clickUrl))
            return;

        if (!CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1011))
            return;

        // The title is a fixed string; the URL comes from the last setPointValue call.
        WebActivity.open(getContext(), JsBridgeParams.create("我的长度", clickUrl));
    }

    public void bindMemberInfo(MemberInfoBean infoBean, long memberPointValue) {
        // A null bean leaves every view and memberId as they were.
        if (infoBean == null) return;

        ImageRequestConfig avatarConfig = ImageUrlBuilder.buildAvatar(infoBean, true);
        avatarView.bindKolInfo(avatarConfig, infoBean.kolInfo, infoBean.official == 1);
        nameText.setText(infoBean.nickName);
        Drawable genderDrawable = null;
        // Gender 1 picks the boy icon, any other non-zero value the girl icon, and 0 none;
        // setCompoundDrawables below also clears the left, top and bottom slots.
        if (infoBean.gender != 0) {
            genderDrawable = getResources().getDrawable(infoBean.gender == 1 ? R.mipmap.img_boy_selected : R.mipmap.img_girl_selected);
        }
        if (genderDrawable != null)
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());

        if (genderDrawable != null)
            genderDrawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
        nameText.setCompoundDrawables(null, null, genderDrawable, null);

        // The companionship line shows only for a positive day count, with the count inserted into
        // the text.
        if (infoBean.ppDays > 0) {
            String infoStr = "皮皮搞笑已陪伴你" + infoBean.ppDays + "天";
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(infoStr);
        } else {
            infoText.setVisibility(View.GONE);
        }

        if (infoBean.pyID != 0) {
            String infoStr = "皮友号：" + String.valueOf(infoBean.pyID);
            codeText.setVisibility(View.VISIBLE);
            codeText.setText(infoStr);
        } else {
            codeText.setVisibility(View.GONE);
        }


        // Counts up to 100000 show as exact digits; larger ones go through DimenUtil.formatCount,
        // so 100000 prints as is while 100001 is formatted.
        attendCountText.setText(infoBean.followCount > 100000 ? DimenUtil.formatCount(infoBean.followCount) :
                String.valueOf(infoBean.followCount));

        fansCountText.setText(infoBean.fansCount > 100000 ? DimenUtil.formatCount(infoBean.fansCount) :
                String.valueOf(infoBean.fansCount));

        likeCountText.setText(memberPointValue > 100000 ? DimenUtil.formatCount(memberPointValue) :
                String.valueOf(memberPointValue));

        getDogView.setVisibility(View.GONE);
        memberId = infoBean.id;
        // Previous counts stored in shared preferences; zero means none stored, which suppresses
        // the growth badge.
        int fansCount = CacheConfig.getCommonPrefs().getInt("kMemberFansKey", 0);
        int likeCount = CacheConfig.getCommonPrefs().getInt("kMemberLikeKey", 0);

        // A badge shows the increase only when a non-zero stored value is lower than the current
        // one, e.g. 80 stored likes and 95 now give +15 after formatting.
        if (memberPointValue > likeCount && likeCount != 0) {
            likeInfoText.setText(String.format("+%s", DimenUtil.formatCount(memberPointValue - likeCount)));
            likeInfoText.setVisibility(View.VISIBLE);
        } else {
            likeInfoText.setVisibility(View.GONE);
        }

        if (infoBean.fansCount > fansCount && fansCount != 0) {
            fansInfoText.setText(String.format("+%s", DimenUtil.formatCount(infoBean.fansCount - fansCount)));
            fansInfoText.setVisibility(View.VISIBLE);
        } else {
            fansInfoText.setVisibility(View.GONE);
        }

        // The whole length area follows the config flag on every bind, independent of
        // setPointValue.
        if (!ConfigManager.getInstance().shouldRemovePoint()) {
            lengthLayout.setVisibility(View.VISIBLE);
        } else {
            lengthLayout.setVisibility(View.GONE);
        }

    }

    public void setPointValue(MemberPoint pointBean) {
        // Nothing happens before the views are bound.
        if (lengthImage == null || lengthNumber == null)
            return;
        // A missing bean, an empty logo or a non-positive point hides the logo and number and
        // forgets logoUrl, so the next valid bean reloads the logo; clickUrl keeps its previous
        // value.
        if (pointBean == null || TextUtils.isEmpty(pointBean.logoUrl) || pointBean.point <= 0) {
            logoUrl = null;
            if (lengthImage != null) {
                lengthImage.setVisibility(View.GONE);
            }
            if (lengthNumber != null) {
                lengthNumber.setVisibility(View.GONE);
            }
            return;
        }

        if (lengthImage != null) {
            lengthImage.setVisibility(View.VISIBLE);
            // The controller is rebuilt only when the logo URL changes, and this controller, with
            // autoplay of animations, is the last one set on the view.
            if (!pointBean.logoUrl.equals(logoUrl)) {
                com.facebook.drawee.controller.AbstractDraweeController draweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(pointBean.logoUrl))
                        .setAutoPlayAnimations(true)
                        .build();

                ImageLoader.with(getContext())
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .into(lengthImage);
                lengthImage.setController(draweeController);
                logoUrl = pointBean.logoUrl;
            }
        }

        if (lengthNumber == null)
            return;

        lengthNumber.setVisibility(pointBean.point > 0 ? VISIBLE : GONE);
        lengthNumber.setVisibility(pointBean.point > 0 ? VISIBLE : GONE);
        // Scroll speed is set on every accepted call, before any number change.
        lengthNumber.setScrollVelocity(30);
        // Only a changed, non-zero point animates, e.g. 125 after 120 shows 12.5.
        if (pointValue != pointBean.point && pointBean.point != 0) {
            pointValue = pointBean.point;
            try {
                // the point value is shown divided by ten
                lengthNumber.setNumber(pointValue / 10.0D);
            } catch (Exception e) {
                // A failure in setNumber is logged and swallowed; pointValue is already updated,
                // so the same value is not sent again.
                Logger.e(e);
            }
        }

        // An empty URL becomes null, which openLengthWeb treats as nothing to open.
        clickUrl = TextUtils.isEmpty(pointBean.clickUrl) ? null : pointBean.clickUrl;
    }

    @Override
    public void onSkinChanged() {
        // Skin changes rerun only applySkin, which also retints the gender icon because it sits in
        // nameText's right slot.
        applySkin();
    }
}
