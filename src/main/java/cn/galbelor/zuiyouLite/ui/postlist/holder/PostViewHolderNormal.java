/*
 * Binds a post whose pictures are drawn in a ResizeMultiDrawView. bindContent adds a province/city
 * line unless express content can show, and bindImage hands the images to the view after pairing
 * each with its video entry. A tap on any picture converts every picture's bounds to screen
 * coordinates and opens a GPreviewBuilder preview at the tapped index. It then shows the
 * last-share icon and saves the post to history, while a long press opens the post menu through
 * showMenu.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsania.util.DeviceUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.ui.postlist.weight.ResizeMultiDrawView;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;

import java.util.ArrayList;
import java.util.List;

public class PostViewHolderNormal extends PostViewHolder {

    @BindView(R.id.post_holder_image_content)
    ResizeMultiDrawView multiDrawView;
    @BindView(R.id.location_sign)
    View cityWide;
    @BindView(R.id.location)
    TextView cityWideContent;

    PostViewHolderNormal(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    protected void bindContent(PostDataBean postDataBean) {
        super.bindContent(postDataBean);
        // Hidden first so a reused holder never keeps the previous post's location; only a
        // non-empty name below shows it again.
        cityWide.setVisibility(View.GONE);

        // Express content, when canShow accepts the current fromType value, takes precedence and
        // leaves the location hidden.
        boolean isExpress = postDataBean.postExpressBean != null && postDataBean.postExpressBean.canShow(fromType.fromValue);
        if (!isExpress && postDataBean.locationCityWideBean != null) {
            StringBuilder cityName = new StringBuilder();
            if (postDataBean.locationCityWideBean.province != null)
                cityName.append(postDataBean.locationCityWideBean.province);
            if (postDataBean.locationCityWideBean.city != null) {
                // The separator goes only between two parts: province "A" with city "B" gives "A •
                // B", while a city alone gives "B".
                if (postDataBean.locationCityWideBean.province != null)
                    cityName.append(" • ");
                cityName.append(postDataBean.locationCityWideBean.city);
            }
            String cityContent = cityName.toString();
            // When both parts are null the string is empty and the row stays hidden.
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
    public void bindImage(PostDataBean postDataBean) {
        // Without images the view is hidden and the rest of the binding, including the click
        // listener, is skipped.
        if (null == postDataBean.images || postDataBean.images.isEmpty()) {
            multiDrawView.setVisibility(View.GONE);
            return;
        }
        // Each image's videoBean is replaced by the entry keyed by its id as a string; when the
        // map is null or empty the images keep whatever videoBean they already had.
        if (postDataBean.videoJsons != null && postDataBean.videoJsons.size() > 0) {
            for (ServerImageBean img : postDataBean.images) {
                img.videoBean = postDataBean.videoJsons.get(String.valueOf(img.id));
            }
        }
        multiDrawView.setVisibility(View.VISIBLE);
        multiDrawView.setImageUris(postDataBean.images);
        // A new listener is set on every bind and captures this postDataBean, so taps refer to the
        // post currently shown.
        multiDrawView.setOnItemClickListener(new ResizeMultiDrawView.ItemClickListener() {
            @Override
            public void onItemClick(int position, Rect bounds) {
                Rect rect = new Rect();
                multiDrawView.getGlobalVisibleRect(rect);
                Rect itemViewRect = new Rect();
                itemView.getGlobalVisibleRect(itemViewRect);

                List<ImageViewInfo> mRect = new ArrayList<>();
                // One info entry is built for every image, not only the tapped one, so the preview
                // receives the whole set.
                for (int i = 0; i < postDataBean.images.size(); i++) {
                    Rect r = multiDrawView.getImageBounds(i);
                    // Offsets are applied to a copy, leaving the Rect returned by the view
                    // untouched.
                    r = new Rect(r);
                    int top = rect.top;
                    // When the view's visible top coincides with the item's visible top, the
                    // visible rect may be cut at the list edge, so the view's on-screen location
                    // supplies the top instead.
                    if (rect.top == itemViewRect.top) {
                        int[] listViewItemLoc = new int[2];
                        multiDrawView.getLocationOnScreen(listViewItemLoc);
                        top = listViewItemLoc[1];
                    }
                    //减去状态栏高度
                    int statusBarHeight = DeviceUtils.getStatusBarHeight(itemView.getContext());
                    // Only the top loses the status bar height: image top 0, bottom 300, view top
                    // 500 and status bar 60 give a rect from 440 to 800.
                    r.top += top - statusBarHeight;
                    r.bottom += top;

                    r.left += rect.left;
                    r.right += rect.left;

                    ImageViewInfo imageViewInfo = new ImageViewInfo(postDataBean.images.get(i), r);
                    imageViewInfo.setPostId(postDataBean.getId());
                    imageViewInfo.setOwnerType(1);
                    mRect.add(imageViewInfo);

                }
                // The GIF flag describes the tapped image only.
                boolean isGif = postDataBean.images.get(position).imageIsGif() || postDataBean.images.get(position).imageIsGifMp4();
                // The context must be an AppCompatActivity or the cast throws; the topic id falls
                // back to 0 when the post has no topic.
                GPreviewBuilder.from((AppCompatActivity) itemView.getContext())
                        .setData(mRect)
                        .setCurrentIndex(position)
                        .setDrag(true)
                        .setSingleFling(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start(postDataBean.images.get(position).id,
                                postDataBean.getId(),
                                0L,
                                postDataBean.topic == null ? 0L : postDataBean.topic.topicID,
                                postDataBean.images.size(),
                                HolderCreator.getStatPage(fromType, navTag),
                                "post",
                                isGif
                        );

                if (postOperateView != null) {
                    postOperateView.setLastShareIconVisibility(true);
                }

                PostHistory.asyncSavePost(postDataBean);
            }

            @Override
            public void onLongPress() {
                showMenu(postDataBean);
            }
        });
    }

    @Override
    public View getMediaView() {
        return multiDrawView;
    }
}
