/*
 * Binds a post that shows a single picture. bindImage sizes the AspectRatioFrameLayout from the
 * first image's width/height ratio, loads the image with a crop chosen by comparing that ratio
 * with the screen's, and wires a tap preview and a long-press menu. Pictures narrower than 0.4 get
 * a 0.562 frame and the long-picture tag. Other pictures are 202dp high and as wide as their ratio
 * allows, capped at the screen width less 13dp per side. A tap opens a one-item GPreviewBuilder
 * preview from the image's window position, shows the last-share icon and saves the post to
 * history.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsania.util.DeviceUtils;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PlaceholderDrawables;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.facebook.drawee.drawable.ScalingUtils;

import skin.base.res.core.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class PostViewHolderOneImage extends PostViewHolder {

    @BindView(R.id.post_holder_image_container)
    AspectRatioFrameLayout imageContainer;
    @BindView(R.id.post_holder_one_image)
    WebImageView webImageView;
    @BindView(R.id.post_holder_longpic_icon)
    ImageView longPicTag;
    @BindView(R.id.post_content)
    LinearLayout postContent;
    @BindView(R.id.location_sign)
    View cityWide;
    @BindView(R.id.location)
    TextView cityWideContent;
    @BindView(R.id.post_holder_divide_view)
    View divideView;

    //每一张图显示的最大宽度，首次使用时计算
    private static int maxImageWidth;

    PostViewHolderOneImage(View itemView, Activity activity) {
        super(itemView, activity);
        // The long-picture tag is tinted once per holder, with the skin color current at
        // construction.
        tintLongPicTag();
    }

    private void tintLongPicTag() {
        int tint_color = SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon);
        longPicTag.setColorFilter(tint_color);
    }

    @Override
    public void bindImage(PostDataBean postDataBean) {

        // The divider is hidden together with the container when the post has no images.
        if (null == postDataBean.images || postDataBean.images.isEmpty()) {
            imageContainer.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
            return;
        }

        // Only the first image is shown, whatever the size of the list.
        final ServerImageBean image = postDataBean.images.get(0);
        imageContainer.setVisibility(View.VISIBLE);
        divideView.setVisibility(View.VISIBLE);
        // A missing or non-positive dimension leaves r at 1, so the image is laid out as a square.
        float r = 1.f;

        if (image.height > 0 && image.width > 0) {
            r = 1.f * image.width / image.height;
        }

        boolean isLongPic = false;
        // Width under 0.4 of height counts as a long picture: 400×1200 gives r ≈ 0.33, which shows
        // the tag and takes the fixed frame.
        if (r < 0.4f && r > 0) {
            longPicTag.setVisibility(View.VISIBLE);
            isLongPic = true;
        } else {
            longPicTag.setVisibility(View.INVISIBLE);
        }

        if (isLongPic) {
            imageContainer.setResizeMode(2);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.dpToPx(202f));
            imageContainer.setLayoutParams(layoutParam);
            imageContainer.setAspectRatio(0.562f);
        } else {
            // This is the width the image would take at 202dp height. At 3x density 202dp is
            // 606px, so r = 1.5 gives 909px. On a 1080px screen the cap is 1080 − 2×39 = 1002px,
            // so that frame wraps with ratio 1.5, while r = 2 (1212px) is capped.
            int w = (int) (DimenUtil.dpToPx(202f) * r);
            int maxWidth = 0;
            if (maxImageWidth > 0) {
                maxWidth = maxImageWidth;
            }else{
                maxWidth = DimenUtil.getScreenWidth() - DimenUtil.dpToPx(13f) * 2;
                maxImageWidth = maxWidth;
            }
            if (w < maxWidth) {
                imageContainer.setResizeMode(2);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.dpToPx(202f));
                imageContainer.setLayoutParams(layoutParam);
                imageContainer.setAspectRatio(r);
            } else {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(maxWidth, DimenUtil.dpToPx(202f));
                imageContainer.setLayoutParams(layoutParam);
                imageContainer.setResizeMode(2);
                // The ratio is recomputed from the capped width so the frame stays 202dp high, as
                // in 1002 / 606 ≈ 1.65.
                float w_h = 1.f * maxWidth / DimenUtil.dpToPx(202f);
                imageContainer.setAspectRatio(w_h);
            }
        }

        webImageView.setWebImage(ImageUrlBuilder.buildImage(image.id, image, 0));
        // Images narrower than the screen are cropped around the top-left corner so their start
        // stays visible; wider ones are center-cropped.
        if (isNarrowerThanScreen(image.width, image.height)) {
            webImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            webImageView.getHierarchy().setActualImageFocusPoint(new PointF(0f, 0f));
        } else {
            webImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
        // A placeholder color is picked anew on each bind.
        webImageView.getHierarchy().setPlaceholderImage(PlaceholderDrawables.randomColorDrawable());
        webImageView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect bounds = new Rect();

                int[] location = new int[2];
                // Window coordinates plus the view's size give its bounds; only the top is then
                // reduced by the status bar height.
                webImageView.getLocationInWindow(location);
                //获取在窗口内的坐标
                bounds.left = location[0];
                bounds.top = location[1];
                bounds.right = bounds.left + webImageView.getWidth();
                bounds.bottom = bounds.top + webImageView.getHeight();

                Rect rect = new Rect(bounds);
                //减去状态栏高度
                int statusBarHeight = DeviceUtils.getStatusBarHeight(itemView.getContext());
                rect.top -= statusBarHeight;

                ImageViewInfo imageViewInfo = new ImageViewInfo(image, rect);
                imageViewInfo.setPostId(postDataBean.getId());
                imageViewInfo.setOwnerType(1);
                List<ImageViewInfo> mRect = new ArrayList<>();
                mRect.add(imageViewInfo);
                boolean isGif = image.imageIsGif() || image.imageIsGifMp4();
                // Index 0 and count 1 because the preview gets only this image; the context must
                // be an AppCompatActivity for the cast.
                GPreviewBuilder.from((AppCompatActivity) itemView.getContext())
                        .setData(mRect)
                        .setCurrentIndex(0)
                        .setSingleFling(true)
                        .setDrag(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start(image.id,
                                postDataBean.getId(),
                                0L,
                                postDataBean.topic == null ? 0L : postDataBean.topic.topicID,
                                1,
                                HolderCreator.getStatPage(fromType, navTag),
                                "post",
                                isGif);

                // postOperateView may be null, hence the check.
                if (postOperateView != null) {
                    postOperateView.setLastShareIconVisibility(true);
                }

                PostHistory.asyncSavePost(postDataBean);
            }
        });
        imageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(postDataBean);
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
    }

    /**
     * Compares width/height with screen width/height; a zero width gives ratio 0 and true, a zero
     * height gives infinity or NaN and false.
     */
    private boolean isNarrowerThanScreen(int w, int h) {
        float imageRatio = 1.f * w / h;
        float screenRatio = 1.f * DimenUtil.getScreenWidth() / DimenUtil.getScreenHeight();
        return imageRatio < screenRatio;
    }

    @Override
    protected void bindContent(PostDataBean postDataBean) {
        super.bindContent(postDataBean);
        // Same location logic as PostViewHolderNormal: hidden first, shown only when province
        // and/or city give a non-empty name, and never when express content can show.
        cityWide.setVisibility(View.GONE);

        boolean isExpress = postDataBean.postExpressBean != null && postDataBean.postExpressBean.canShow(fromType.fromValue);
        if (!isExpress && postDataBean.locationCityWideBean != null) {
            StringBuilder cityName = new StringBuilder();
            if (postDataBean.locationCityWideBean.province != null)
                cityName.append(postDataBean.locationCityWideBean.province);
            if (postDataBean.locationCityWideBean.city != null) {
                if (postDataBean.locationCityWideBean.province != null)
                    cityName.append(" • ");
                cityName.append(postDataBean.locationCityWideBean.city);
            }
            String cityContent = cityName.toString();
            if (!"".equals(cityContent)) {
                cityWide.setVisibility(View.VISIBLE);
                cityWideContent.setText(cityContent);
            }
        }

    }

    @Override
    public void loadMedia(PostDataBean bean, boolean fromUserClick) {

    }

    @Override
    public void stopMedia(PostDataBean bean) {

    }

    @Override
    public View getMediaView() {
        // The container, not the image view, is reported as the media view.
        return imageContainer;
    }
}
