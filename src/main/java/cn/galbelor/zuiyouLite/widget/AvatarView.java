/*
 * Draws a round user avatar with optional overlays: an official badge and a kol icon, each in a
 * small or big variant chosen by the view's measured height. The public setters store the image
 * request, badge flag and day/night icon URLs, then call updateView. updateView picks the URL for
 * the current theme and either shows the icon at once or posts the choice until after the first
 * measure. onMeasure sets hasMeasured and isBigAvatar, and onSkinChanged re-runs updateView and
 * the color filters. All inner views forward clicks to one listener, which gets the avatar's
 * on-screen rectangle.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import skin.core.view.SkinAware;

import cn.melsania.util.DeviceUtils;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.member.KolInfo;
import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class AvatarView extends FrameLayout implements View.OnClickListener, SkinAware {

    public interface OnAvatarClickListener {
        void onAvatarClick(Rect rect);
    }

    /**
     * Heights above 40dp count as big. At density 3 that is 120px, so a measured height of 150px
     * selects the big badge and icon.
     */
    private static final int smallAvatarThreshold = DimenUtil.dpToPx(40f);
    /**
     * Set by onMeasure. Until then updateView cannot trust isBigAvatar and defers its size choice
     * with post.
     */
    private boolean hasMeasured;
    private boolean isOfficial;
    private boolean isBigAvatar;
    /**
     * True for setKolInfo and false for setAvatarUrls and showLoggedOutAvatar. Only the posted
     * runnable reads it, and there it forces the small kol icon.
     */
    private boolean fromKolInfo;
    private WebImageView avatarImage;
    private ImageView officialSmallIcon;
    private ImageView officialBigIcon;
    private View rootView;
    private View strokeView;

    private View kolSmallLayout;
    private View kolBigLayout;

    private WebImageView kolSmallImage;  //小头像
    private WebImageView kolBigImage; //大头像

    private String kolIconUrl;
    private String kolIconUrlNight;

    private OnAvatarClickListener onAvatarClickListener;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        // Runs after initLayout so the child views it tints already exist.
        applySkinColors();
    }

    private void applySkinColors() {
        if (avatarImage != null)
            avatarImage.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        if (officialSmallIcon != null)
            officialSmallIcon.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        if (officialBigIcon != null)
            officialBigIcon.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avatar_view, this);
        bindViews();
        resetState();
    }

    private void bindViews() {
        officialSmallIcon = (ImageView) findViewById(R.id.avatar_view_official_small);
        officialBigIcon = (ImageView) findViewById(R.id.avatar_view_official_big);

        kolSmallImage = (WebImageView) findViewById(R.id.avatar_view_kol_small);
        kolBigImage = (WebImageView) findViewById(R.id.avatar_view_kol_big);

        kolSmallLayout = findViewById(R.id.avatar_view_kol_small_layout);
        kolBigLayout = findViewById(R.id.avatar_view_kol_big_layout);

        rootView = findViewById(R.id.avatar_view_root);
        avatarImage = (WebImageView) findViewById(R.id.avatar_view_avatar);
        strokeView = findViewById(R.id.avatar_view_stroke);

        // Every child routes to the same onClick, so a tap anywhere on the avatar reports the same
        // rectangle.
        rootView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        kolSmallImage.setOnClickListener(this);
        kolBigImage.setOnClickListener(this);

        officialSmallIcon.setOnClickListener(this);
        officialBigIcon.setOnClickListener(this);

    }

    private void resetState() {
        //设置默认图
        avatarImage.getHierarchy().setPlaceholderImage(R.mipmap.default_image_avatar, ScalingUtils.ScaleType.CENTER_CROP);
        avatarImage.getHierarchy().setFailureImage(R.mipmap.default_image_avatar, ScalingUtils.ScaleType.CENTER_CROP);

        isOfficial = false;
        kolIconUrl = null;
        kolIconUrlNight = null;
        hasMeasured = false;
        isBigAvatar = false;
        // resetState leaves hasMeasured false, so the first updateView after construction always
        // takes the posted path.
        fromKolInfo = true;


    }

    //控制view是否显示
    private void updateView() {
        /* update official icons */
        if (officialSmallIcon != null)
            officialSmallIcon.setVisibility(isOfficial && !isBigAvatar ? View.VISIBLE : View.GONE);
        if (officialBigIcon != null)
            officialBigIcon.setVisibility(isOfficial && isBigAvatar ? View.VISIBLE : View.GONE);

        /* update kol icons */
        if (kolSmallLayout == null || kolBigLayout == null || kolSmallImage == null || kolBigImage == null)
            return;

        // The night URL is used when skin.core.ThemeManager.getInstance().isNightMode() is true. If the chosen URL is empty, both kol
        // layouts hide even when the other URL is set.
        final String url = skin.core.ThemeManager.getInstance().isNightMode() ? kolIconUrlNight : kolIconUrl;
        //没有icon,隐藏view
        if (TextUtils.isEmpty(url)) {
            // Both kol layouts hide, but the official icons set above keep their visibility.
            kolSmallLayout.setVisibility(View.GONE);
            kolBigLayout.setVisibility(View.GONE);
            return;
        }

        //已经测量完成
        if (hasMeasured) {
            // After a measure, isBigAvatar comes from onMeasure or was just cleared by setKolInfo,
            // so no post is needed.
            showAvatarImage(url);
        } else {
            //post 到队列末尾测量
            post(new Runnable() {
                @Override
                public void run() {
                    isBigAvatar = getMeasuredHeight() > smallAvatarThreshold && !fromKolInfo;
                    showAvatarImage(url);
                }
            });
        }
    }
    //管理不同大小图片显示
    private void showAvatarImage(String url) {
        // Exactly one kol layout is visible afterwards. The other is hidden so a size change
        // cannot leave both on screen.
        if (isBigAvatar) {
            kolBigImage.setImageURI(url);
            kolBigLayout.setVisibility(View.VISIBLE);
            kolSmallLayout.setVisibility(View.GONE);
        } else {
            kolSmallImage.setImageURI(url);
            kolSmallLayout.setVisibility(View.VISIBLE);
            kolBigLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // rootView is measured with the same specs as this view so its size matches the frame.
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure without fromKolInfo, so a tall view counts as big here even
        // for setKolInfo data.
        isBigAvatar = getMeasuredHeight() > smallAvatarThreshold;
        hasMeasured = true;
        invalidate();
    }

    @Override
    public void onClick(View view) {
        if (onAvatarClickListener == null) return;
        Rect rect = new Rect();
        avatarImage.getGlobalVisibleRect(rect);
        // The global rectangle is in screen coordinates. Subtracting the status bar height moves
        // its top into the space below the status bar.
        rect.top -= DeviceUtils.getStatusBarHeight(getContext());
        onAvatarClickListener.onAvatarClick(rect);
    }

    /*==========================================
    Public methods
    ==========================================*/

    //设置kol信息
    public void setKolInfo(ImageRequestConfig imageRequestConfig, KolInfo kolInfo, boolean isOfficial) {
        // A null request config ignores the whole call, so the kol URLs and the badge flag keep
        // their old values.
        if (avatarImage == null || imageRequestConfig == null) {
            return;
        }
        avatarImage.setWebImage(imageRequestConfig);
        kolIconUrl = kolInfo == null ? null : kolInfo.iconUrl;
        kolIconUrlNight = kolInfo == null ? null : kolInfo.iconUrlNight;
        this.isOfficial = isOfficial;
        // Cleared before updateView, so when the view is already measured the small kol icon is
        // shown.
        isBigAvatar = false;
        fromKolInfo = true;
        updateView();
    }

    //绑定kol信息
    public void bindKolInfo(ImageRequestConfig imageRequestConfig, KolInfo kolInfo, boolean isOfficial) {
        // A null kolInfo passes null URLs, which hides both kol layouts.
        setAvatarUrls(imageRequestConfig,
                kolInfo == null ? null : kolInfo.iconUrl,
                kolInfo == null ? null : kolInfo.iconUrlNight,
                isOfficial);
    }

    //设置头像
    public void setAvatarUrls(ImageRequestConfig imageRequestConfig, String kolIconUrl, String kolIconUrlNight, boolean isOfficial) {
        if (avatarImage == null || imageRequestConfig == null)
            return;
        avatarImage.setWebImage(imageRequestConfig);

        this.isOfficial = isOfficial;
        this.kolIconUrl = kolIconUrl;
        this.kolIconUrlNight = kolIconUrlNight;
        fromKolInfo = false;
        updateView();
    }

    //设置头像的本地资源
    public void setAvatarValue(int resId) {
        // A resId of 0 is ignored. Otherwise every overlay hides without touching isOfficial or
        // the URLs, so a later updateView can show them again.
        if (avatarImage == null || resId == 0)
            return;
        avatarImage.setImageResource(resId);

        if (kolSmallLayout != null)
            kolSmallLayout.setVisibility(GONE);

        if (kolBigLayout != null)
            kolBigLayout.setVisibility(GONE);

        if (officialSmallIcon != null)
            officialSmallIcon.setVisibility(GONE);

        if (officialBigIcon != null)
            officialBigIcon.setVisibility(GONE);
    }

    //展示未登录的头像
    public void showLoggedOutAvatar() {
        if (avatarImage != null) {
            avatarImage.setImageResource(R.mipmap.img_avatar_no_login);
        }
        // Clearing both URLs makes updateView hide the kol layouts, and clearing isOfficial hides
        // both official icons.
        isOfficial = false;
        kolIconUrl = null;
        kolIconUrlNight = null;
        fromKolInfo = false;
        updateView();
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    @Override
    public void onSkinChanged() {
        // updateView runs first so the new theme's day or night URL is chosen before the colors
        // are re-applied.
        updateView();
        applySkinColors();
    }

    public WebImageView getAvatar() {
        return avatarImage;
    }

    public void setAvatarStroke(int color) {
        // The color argument is a resource id that is mapped to the current skin's id, not a color
        // value.
        strokeView.setBackgroundResource(skin.base.res.core.SkinManager.getInstance().getSkinResId(color));
    }

    public void hideKolViews(){
        kolBigLayout.setVisibility(GONE);
        kolSmallLayout.setVisibility(GONE);
    }

}
