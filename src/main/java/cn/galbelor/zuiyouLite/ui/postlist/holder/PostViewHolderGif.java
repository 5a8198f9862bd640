/*
 * Row holder for posts whose first image is a GIF or a GIF stored as MP4, shown through a Fresco
 * SimpleDraweeView. bindImage sizes the container from the image's dimensions and shows a static
 * frame, and it wires a tap to the full-screen preview and a long press to the menu. loadMedia
 * later replaces the view's controller and hierarchy so that the animation plays. stopMedia halts
 * the animation through the controller's Animatable. bindContent adds a province and city label
 * under the text.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import butterknife.BindView;

import cn.melsania.util.DeviceUtils;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PlaceholderDrawables;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class PostViewHolderGif extends PostViewHolder {

    /**
     * Frame whose aspect ratio follows the image. getMediaView returns it.
     */
    @BindView(R.id.post_holder_gif_container)
    AspectRatioFrameLayout gifContainer;
    @BindView(R.id.post_holder_gif_image)
    SimpleDraweeView gifView;
    @BindView(R.id.post_holder_gif_icon)
    ImageView gifIcon;

    @BindView(R.id.location_sign)
    View cityWide;
    @BindView(R.id.location)
    TextView cityWideContent;
    @BindView(R.id.post_holder_divide_view)
    View divideView;

    PostViewHolderGif(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void bindImage(final PostDataBean bean) {

        // Both the container and the divider are hidden on each early return, so a reused row does
        // not keep a previous post's GIF.
        if (bean.images == null || bean.images.isEmpty()) {
            gifContainer.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
            return;
        }

        final ServerImageBean image = bean.images.get(0);

        // Only the first image is considered. Any other image type hides the section even when
        // later images exist.
        if (!image.imageIsGifMp4() && !image.imageIsGif()) {
            gifContainer.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
            return;
        }

        gifContainer.setVisibility(View.VISIBLE);
        divideView.setVisibility(View.VISIBLE);

        // Wide images get a fixed width of 202dp and portrait ones a fixed height of 202dp. For
        // example, 400x300 gives a ratio of about 1.33, resize mode 1 and width 202dp, while
        // 300x600 gives 0.5, resize mode 2 and height 202dp.
        float ratio;
        if (image.height > 0 && image.width > 0) {
            ratio = (image.width * 1.0f) / image.height;
            if (ratio > 1) {
                gifContainer.setResizeMode(1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtil.dpToPx(202), LinearLayout.LayoutParams.WRAP_CONTENT);
                gifContainer.setLayoutParams(layoutParams);
            } else {
                gifContainer.setResizeMode(2);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimenUtil.dpToPx(202));
                gifContainer.setLayoutParams(layoutParams);
            }
        } else {
            // A missing or zero size uses ratio 1 and resize mode 1, and leaves the layout params
            // that an earlier bind of this reused view set.
            gifContainer.setResizeMode(1);
            ratio = 1;
        }

        gifContainer.setAspectRatio(ratio);
        // The placeholder and the still frame are set on the current hierarchy. This may be the
        // one that loadMedia installed for an earlier post.
        gifView.getHierarchy().setPlaceholderImage(PlaceholderDrawables.randomColorDrawable());
        gifView.setImageURI(ImageUrlBuilder.buildImage(image.id, image, 0).getUrl());
        gifView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        //点击图片跳转相册
        gifContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container's on-screen rectangle is moved up by the status bar height. For
                // example, a global top of 500 with a 72px status bar becomes 428.
                Rect globalRect = new Rect();
                gifContainer.getGlobalVisibleRect(globalRect);
                Rect rect = new Rect(globalRect);
                int statusBarHeight = DeviceUtils.getStatusBarHeight(itemView.getContext());
                rect.top = rect.top - statusBarHeight;

                ImageViewInfo imageViewInfo = new ImageViewInfo(image, rect);
                imageViewInfo.setPostId(bean.getId());
                imageViewInfo.setOwnerType(1);
                List<ImageViewInfo> list = new ArrayList<>();
                list.add(imageViewInfo);

                // This is recomputed from the same two checks that gated this branch.
                boolean isGif = image.imageIsGif() || image.imageIsGifMp4();

                // The holder's context must be an AppCompatActivity, or this cast throws. The
                // preview opens on its single item at index 0.
                GPreviewBuilder
                        .from((AppCompatActivity) itemView.getContext())
                        .setData(list)
                        .setCurrentIndex(0)
                        .setSingleFling(true)
                        .setDrag(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start(image.id, bean.getId(),
                                0, bean.getTopicId(), 1, HolderCreator.getStatPage(fromType, navTag), "post", isGif);
                // After the preview opens, the row shows its last-share icon if it has an operate
                // view, and the post is saved to history.
                if (postOperateView != null) {
                    postOperateView.setLastShareIconVisibility(true);
                }
                PostHistory.asyncSavePost(bean);
            }
        });

        gifContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(bean);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // The GIF badge is tinted with the current skin's icon color on each bind.
        gifIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
    }

    @Override
    public void loadMedia(PostDataBean item, boolean forcePlay) {

        if (item != null) {

            // A null item, a missing or empty image list, or a null first image leaves the row as
            // bindImage set it.
            if (item.images == null || item.images.size() == 0) return;

            final ServerImageBean image = item.images.get(0);

            if (image == null) return;

            // Playback needs autoplay permission from AutoPlayManager unless the caller forces it.
            if (AutoPlayManager.getInstance().canAutoPlay() || forcePlay) {

                // Two URLs come from the same image: variant 3 is the animated request, and
                // variant 0 is the same still frame bindImage showed, used here as the low-res
                // image while variant 3 loads.
                String imageUrl = ImageUrlBuilder.buildImage(image.id, image, 3).getUrl();
                String gifPreviewImageUrl = ImageUrlBuilder.buildImage(image.id, image, 0).getUrl();

                ImageRequest gifRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(imageUrl))
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setProgressiveRenderingEnabled(false)
                        .build();

                // Passing the old controller lets Fresco reuse it. Auto-play starts the animation
                // as soon as it is decoded, and a failed load can be retried by tapping.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setLowResImageRequest(ImageRequest.fromUri(gifPreviewImageUrl))
                        .setImageRequest(gifRequest)
                        .setTapToRetryEnabled(true)
                        .setOldController(gifView.getController())
                        .build();

                // A new hierarchy replaces the one built from XML: it shows a loading drawable
                // centered while waiting and fits the result inside the frame.
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(gifView.getResources());
                GenericDraweeHierarchy hierarchy = builder
                        .setPlaceholderImage(R.drawable.draw_loading, ScalingUtils.ScaleType.CENTER_INSIDE)
                        .build();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                gifView.setHierarchy(hierarchy);
                gifView.setController(controller);
            }
        }
    }

    @Override
    protected void bindContent(PostDataBean bean) {
        // The base text is bound first. This code then reads the bean directly, so it relies on
        // convert having rejected a null bean.
        super.bindContent(bean);

        // The label is hidden first so that a reused row loses the previous post's location unless
        // this post has one.
        cityWide.setVisibility(View.GONE);
        // The location is shown only when the express info is absent or cannot be shown for this
        // list.
        boolean showExpress = bean.postExpressBean != null && bean.postExpressBean.canShow(fromType.fromValue);
        if (!showExpress) {
            if (bean.locationCityWideBean != null) {
                StringBuilder contentBuilder = new StringBuilder();

                if (bean.locationCityWideBean.province != null) {
                    contentBuilder.append(bean.locationCityWideBean.province);
                }

                // The separator is added only when both parts are present. For example, province
                // "A" and city "B" give "A • B", while only city "B" gives "B".
                if (bean.locationCityWideBean.city != null) {
                    if (bean.locationCityWideBean.province != null) {
                        contentBuilder.append(" • ");
                    }
                    contentBuilder.append(bean.locationCityWideBean.city);
                }

                String content = contentBuilder.toString();

                // When both parts are null the string stays empty and the label stays hidden.
                if (!"".equals(content)) {
                    cityWide.setVisibility(View.VISIBLE);
                    cityWideContent.setText(contentBuilder.toString());
                }
            }
        }
    }

    @Override
    public void stopMedia(PostDataBean item) {
        // There is nothing to stop before loadMedia or an image load has set a controller.
        if (gifView == null || gifView.getController() == null) {
            return;
        }
        DraweeController draweeController = gifView.getController();
        try {
            // The Animatable exists only once an animated image has loaded. Any exception is
            // printed and ignored, so stopping never fails the caller.
            Animatable animatable = draweeController.getAnimatable();
            if (animatable != null) {
                animatable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getMediaView() {
        return gifContainer;
    }
}
