/*
 * Row holder for posts whose first image is a GIF or a GIF stored as MP4, shown through a
 * JZVideoSimplePlayer instead of a Fresco view. bindImage sizes the container from the image's
 * dimensions, loads a still thumbnail, points the player at an MP4 address built from the image
 * id, and wires a tap to the full-screen preview and a long press to the menu. loadMedia plays the
 * clip only for the MP4 form. stopMedia ends playback through the JZ player managers. bindContent
 * adds the same province and city label as the Fresco-based GIF holder.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import butterknife.BindView;

import cn.jzvd.JZVideoSimplePlayer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.melsania.util.DeviceUtils;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class PostViewHolderGifVideo extends PostViewHolder {

    @BindView(R.id.post_holder_gif_container)
    AspectRatioFrameLayout gifContainer;
    @BindView(R.id.post_holder_gif_image)
    JZVideoSimplePlayer gifVideo;
    @BindView(R.id.location_sign)
    View cityWide;
    @BindView(R.id.location)
    TextView cityWideContent;
    @BindView(R.id.post_holder_divide_view)
    View divideView;

    PostViewHolderGifVideo(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void bindImage(final PostDataBean bean) {

        // Both the container and the divider are hidden on each early return, so a reused row does
        // not keep a previous post's clip.
        if (bean.images == null || bean.images.isEmpty()) {
            gifContainer.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
            return;
        }

        final ServerImageBean image = bean.images.get(0);

        if (!image.imageIsGifMp4() && !image.imageIsGif()) {
            gifContainer.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
            return;
        }

        gifContainer.setVisibility(View.VISIBLE);
        divideView.setVisibility(View.VISIBLE);

        float ratio;
        // Wide images get a fixed width of 202dp and tall ones a fixed height of 202dp. For
        // example, 640x360 gives a ratio of about 1.78 and resize mode 1, while 360x640 gives
        // about 0.56 and resize mode 2.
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
            gifContainer.setAspectRatio(ratio);
        } else {
            // A missing or zero size uses ratio 1 and resize mode 1 without touching the layout
            // params.
            gifContainer.setResizeMode(1);
            ratio = 1;
        }

        gifContainer.setAspectRatio(ratio);

        // The GIF icon, tinted to the skin color, is the placeholder while the thumbnail loads.
        Drawable placeholder = itemView.getResources().getDrawable(R.mipmap.icon_image_gif);
        if (placeholder != null) {
            placeholder.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
        }
        // Image variant 0 supplies the still frame, and the player also receives the ratio.
        String preImageUrl = ImageUrlBuilder.buildImage(image.id, image, 0).getUrl();
        gifVideo.loadThumbImproved(preImageUrl, placeholder, ratio);
        // The MP4 address is derived only from the image id. The same address is set again in
        // loadMedia before playback starts.
        String mp4Url = "http://files.example/img/mp4/id/" + image.id;
        gifVideo.setUp(mp4Url, 1);
        gifVideo.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // A post without a topic reports topic id 0 to the preview.
                long topicId = bean.topic == null ? 0 : bean.topic.topicID;

                boolean isGif = image.imageIsGif() || image.imageIsGifMp4();

                // The holder's context must be an AppCompatActivity, or this cast throws.
                GPreviewBuilder
                        .from((AppCompatActivity) itemView.getContext())
                        .setData(list)
                        .setCurrentIndex(0)
                        .setSingleFling(true)
                        .setDrag(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start(image.id, bean.getId(),
                                0, topicId, 1, HolderCreator.getStatPage(fromType, navTag), "post", isGif);
                // After the preview opens, the row shows its last-share icon if it has an operate
                // view, and the post is saved to history.
                if (postOperateView != null) {
                    postOperateView.setLastShareIconVisibility(true);
                }
                PostHistory.asyncSavePost(bean);
            }
        });
        gifVideo.setOnLongClick(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(bean);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    protected void bindContent(PostDataBean bean) {
        // The base text is bound first. The location code below reads the bean directly.
        super.bindContent(bean);

        // The label is hidden first so that a reused row does not show a stale location.
        cityWide.setVisibility(View.GONE);
        boolean showExpress = bean.postExpressBean != null && bean.postExpressBean.canShow(fromType.fromValue);
        if (!showExpress) {
            if (bean.locationCityWideBean != null) {
                StringBuilder contentBuilder = new StringBuilder();

                if (bean.locationCityWideBean.province != null) {
                    contentBuilder.append(bean.locationCityWideBean.province);
                }

                if (bean.locationCityWideBean.city != null) {
                    if (bean.locationCityWideBean.province != null) {
                        // The separator appears only between two present parts. For example, "A"
                        // and "B" give "A • B".
                        contentBuilder.append(" • ");
                    }
                    contentBuilder.append(bean.locationCityWideBean.city);
                }

                String content = contentBuilder.toString();

                if (!"".equals(content)) {
                    cityWide.setVisibility(View.VISIBLE);
                    cityWideContent.setText(contentBuilder.toString());
                }
            }
        }
    }

    @Override
    public void loadMedia(PostDataBean item, boolean forcePlay) {

        // Unlike the Fresco-based GIF holder, this method reads item without a null check, and an
        // empty image list hides the container.
        if (item.images == null || item.images.isEmpty()) {
            gifContainer.setVisibility(View.GONE);
            return;
        }

        final ServerImageBean image = item.images.get(0);

        // Only the MP4 form plays. A plain GIF, a null first image or an unbound player leaves the
        // row showing its thumbnail.
        if (image != null && image.imageIsGifMp4() && gifVideo != null) {
            if (AutoPlayManager.getInstance().canAutoPlay() || forcePlay) {
                String mp4Url = "http://files.example/img/mp4/id/" + image.id;
                gifVideo.setUp(mp4Url, 1);
                // setUp runs again just before start, so the player uses this post's address even
                // if it was bound to another post.
                gifVideo.start(true);
            }
        }
    }

    @Override
    public void stopMedia(PostDataBean item) {

        // An empty image list hides the container and stops nothing.
        if (item.images == null || item.images.isEmpty()) {
            gifContainer.setVisibility(View.GONE);
            return;
        }
        // JZMediaManager's playing state is shared across players, so when this post's first image
        // is MP4 and anything is playing, completeAll stops every player, not only this row's.
        if (item.images.get(0).imageIsGifMp4() && JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    public View getMediaView() {
        return gifContainer;
    }
}
