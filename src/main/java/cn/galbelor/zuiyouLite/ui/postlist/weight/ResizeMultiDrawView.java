/*
 * Draws up to nine images in a grid straight onto its own canvas from a fixed pool of nine Fresco
 * DraweeHolders, with no child views. setImageUris picks the column count, builds an image request
 * and badge overlay per image, then requests layout. onMeasure sets the height and tile size from
 * the image count, and onDraw places the tiles with the same row walk that getItemRect repeats for
 * hit and invalidate rectangles. Touches go through a GestureDetector, and pointToIndex maps a
 * point to a tile. Window attach and detach, including temporary detach, are passed on to the
 * holders.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 直接在 onDraw 里绘制的 MultiDraweeView
 */

public class ResizeMultiDrawView extends View {
    public static final String TAG = "ResizeMultiDrawView";
    private List<ServerImageBean> imageBeans = new ArrayList<>();
    /**
     * The holder pool is created once with this many entries, and at most this many images are
     * shown.
     */
    private static int maxCount = 9;
    /**
     * A single image is drawn across the full width with height width / 1.78.
     */
    private static float ratio = 1.78f;
    private ItemClickListener listener;
    private int columns = 3;
    /**
     * Edge length of one square tile; written only by onMeasure for two or more images and read by
     * drawing, hit testing and rect lookup.
     */
    private int itemSize;
    private int spacing;
    private GestureDetector gestureDetector;

    MultiDraweeHolder<GenericDraweeHierarchy> draweeHolders;

    public interface ItemClickListener {
        void onItemClick(int index, Rect bounds);
        void onLongPress();
    }

    public ResizeMultiDrawView(Context context) {
        super(context);
        init(context);
    }

    public ResizeMultiDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResizeMultiDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        spacing = (int) dp2px(context, 4.4f);
        // One builder produces a separate hierarchy for each pooled holder, all center-cropped
        // with no fade.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setFadeDuration(0).setPlaceholderImage(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.image_placeholder));//图片加载中的图标设置
        draweeHolders = new MultiDraweeHolder<GenericDraweeHierarchy>();
        for (int i = 0; i < maxCount; i++) {//先非配9个viewHolder
            DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(builder.build(), context);
            // Registering this view as the drawable callback routes image invalidations to
            // invalidateDrawable and scheduling checks to verifyDrawable.
            holder.getTopLevelDrawable().setCallback(this);
            draweeHolders.add(holder);
        }

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    // With one image, any tap opens index 0 with the whole view as bounds;
                    // otherwise a tap in a gap gives -1 and falls through to the default handler.
                    if (imageBeans.size() == 1) {
                        listener.onItemClick(0, getItemRect(0));
                    } else {
                        int index = pointToIndex(e.getX(), e.getY());
                        if (index >= 0) {
                            listener.onItemClick(index, getItemRect(index));
                            return true;
                        }
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false for a down in a gap means the detector reports the touch as
                // unhandled, so no tap or long press follows from that gesture; with one image
                // pointToIndex always gives 0.
                return pointToIndex(e.getX(), e.getY()) >= 0;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    if (imageBeans.size() == 1) {
                        listener.onLongPress();
                    } else {
                        int index = pointToIndex(e.getX(), e.getY());
                        if (index >= 0) listener.onLongPress();
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        System.currentTimeMillis();
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int size = imageBeans.size();

        int targetHeight = 0;

        // Heights by image count, for width 1000 and spacing 13: 1 gives 562 (1000 / 1.78 + 0.5,
        // truncated); 2 and 3 give one row of 493 or 324; 4 gives tiles of 493 in a 2x2 square as
        // tall as the width; 5 or 6 give two rows of 324, 324 * 2 + 13 = 661; 7 to 9 give three
        // rows, height equal to width.
        if (size == 1) {
            targetHeight = (int) (parentWidth * 1f / ratio + 0.5f);
        } else if (size == 2) {
            targetHeight = (parentWidth - spacing) / 2;
            itemSize = targetHeight;
        } else if (size == 3) {
            targetHeight = (parentWidth - 2 * spacing) / 3;
            itemSize = targetHeight;
        } else if (size == 4) {
            itemSize = (parentWidth - spacing) / 2;
            targetHeight = parentWidth;
        } else if (size >= 5 && size <= 6) {
            targetHeight = (parentWidth - spacing * 2) / 3 * 2 + spacing;
            itemSize = (parentWidth - 2 * spacing) / 3;
        } else if (size < 7) {
            targetHeight = 0;
        } else {
            itemSize = (parentWidth - 2 * spacing) / 3;
            targetHeight = parentWidth;
        }

        setMeasuredDimension(parentWidth, targetHeight);
        System.currentTimeMillis();
    }

    //模拟 fresco 外部调用设置URL
    public void setImageUris(List<ServerImageBean> imageBeans) {
        // Up to three images sit in one row, four form a 2x2 grid, and more use three columns.
        int size = imageBeans.size();
        if (size <= 3) {
            columns = size;
        } else if (size == 4) {
            columns = 2;
        } else {
            columns = 3;
        }

        // Drawing counters restart for each new image set.
        drawCount = 0;
        drawTime = 0;

        // Lists longer than nine keep only the first nine entries, as a sublist of the caller's
        // list.
        this.imageBeans = (imageBeans.size() > 9 ? imageBeans.subList(0, 9) : imageBeans);
        if (!this.imageBeans.isEmpty()) {
            // Every image is decoded at about 100dp square, whatever size its tile is drawn at.
            ResizeOptions resizeOptions = new ResizeOptions((int) dp2px(getContext(), 100f), (int) dp2px(getContext(), 100f));
            for (int i = 0; i < (this.imageBeans.size() < maxCount ? this.imageBeans.size() : maxCount); i++) {
                ImageRequest request = null;
                if (i < this.imageBeans.size()) {
                    ServerImageBean bean = this.imageBeans.get(i);
                    request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(
                            ImageUrlBuilder.buildImage(bean.id, bean, 0)
                                    .getUrl())).setResizeOptions(resizeOptions).setProgressiveRenderingEnabled(false).build();

                    GenericDraweeHierarchy hierarchy = draweeHolders.get(i).getHierarchy();
                    hierarchy.setPlaceholderImage(PlaceholderDrawables.randomColorDrawable());
                    hierarchy.setActualImageColorFilter(new PorterDuffColorFilter(0x02000000, PorterDuff.Mode.DARKEN));
                    hierarchy.setRoundingParams(getRoundingParams());
                    // 统一设置绘制图片类型
                    boolean isSpecial = (float) bean.height / bean.width > 2.5;
                    int type = 0;
                    if (isSpecial) {
                        type = 1;
                    } else {
                        if (bean.imageIsGif()) type = 2;
                        else if (bean.imageIsVideo()) {
                            type = this.imageBeans.size() == 1 ? 3 : 4;
                        }
                    }

                    if (type > 0) {
                        BadgeDrawable badgeDrawable = new BadgeDrawable(type);
                        // Types 3 and 4 show the video length when video data is present; danmu
                        // and play counts are added only for a single image.
                        if (type >= 3 && bean.videoBean != null) {
                            // 统一设置，视频长度
                            badgeDrawable.setDuration(bean.videoBean.videoDur);
                            if (this.imageBeans.size() == 1) {
                                // 1. 统一设置 弹幕数量
                                // 2. 统一设置 播放次数
                                badgeDrawable.setDanmuCount(bean.danmuCount);
                                badgeDrawable.setPlayCount(bean.videoBean.playCount);
                            }
                        }
                        hierarchy.setOverlayImage(badgeDrawable);
                    } else {
                        // Holders are reused across calls, so the overlay is cleared when no badge
                        // applies; otherwise the previous image's badge would stay.
                        hierarchy.setOverlayImage(null);
                    }
                }

                BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(throwable);
                        ErrorReporter.report(throwable);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    }
                };

                // Passing the holder's current controller as the old one lets Fresco reuse it for
                // the new request.
                AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(controllerListener)
                        .setOldController(draweeHolders.get(i).getController())
                        .setAutoPlayAnimations(true)
                        .build();

                draweeHolders.get(i).setController(controller);
                draweeHolders.get(i).getTopLevelDrawable().setCallback(this);
            }
        }
        // The height depends on the image count, so a new set needs a fresh measure pass.
        requestLayout();
    }

    private RoundingParams getRoundingParams() {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(10f);
        roundingParams.setBorder(0x2E000000, 0.3f);
        return roundingParams;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Holders start loading and showing images only while attached, and release them while
        // detached.
        attachDrawees();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachDrawees();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        detachDrawees();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        attachDrawees();
    }

    void attachDrawees() {
        draweeHolders.onAttach();
    }

    void detachDrawees() {
        draweeHolders.onDetach();
    }

    private int drawTime, drawCount;

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn before a measure pass has given this view a size.
        if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) return;
        long startTime = System.currentTimeMillis();
        super.onDraw(canvas);

        int size = Math.min(imageBeans.size(), maxCount);
        // A lone image fills the whole canvas; more images are drawn as itemSize squares stepped
        // by itemSize + spacing.
        if (size == 1) {
            DraweeHolder<GenericDraweeHierarchy> holder = draweeHolders.get(0);
            Drawable dr = holder.getTopLevelDrawable();
            if (dr != null) {
                // The skin color filter is set on every draw, so tiles follow the current skin
                // color when they are next drawn.
                dr.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model), PorterDuff.Mode.SRC_OVER);
                dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                dr.draw(canvas);
            }
        } else {
            int left = 0;
            int top = 0;
            for (int i = 0; i < size; i++) {
                DraweeHolder<GenericDraweeHierarchy> holder = draweeHolders.get(i);
                Drawable dr = holder.getTopLevelDrawable();
                // left resets at each row start, and top moves down after a row's last column.
                // Example with 3 columns, itemSize 324 and spacing 13: index 4 is drawn at left
                // 337, top 337.
                if (i % columns == 0) left = 0;

                if (dr != null) {
                    dr.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model), PorterDuff.Mode.SRC_OVER);
                    dr.setBounds(left, top, left + itemSize, top + itemSize);
                    dr.draw(canvas);
                }

                left += itemSize + spacing;

                // The first column never ends a row when there are two or more columns, so the
                // row-end check can be skipped for it.
                if (i % columns == 0) {
                    continue;
                }

                if (i % columns == columns - 1) {
                    top += itemSize + spacing;
                }
            }
        }

        long endTime = System.currentTimeMillis();
        long elapseTime = (endTime - startTime);
        // Totals accumulate per draw until setImageUris resets them.
        drawCount++;
        drawTime += elapseTime;
    }

    /**
     * Walks the same layout as onDraw to find one tile's rectangle. A negative index or a single
     * image gives the whole view; an index beyond the shown images leaves the rectangle empty.
     */
    private Rect getItemRect(int index) {
        Rect rect = new Rect();
        int size = Math.min(imageBeans.size(), maxCount);

        if (index >= 0) {
            int left = 0;
            int top = 0;
            for (int i = 0; i < size; i++) {
                if (i % columns == 0) left = 0;

                if (imageBeans.size() == 1) {
                    rect.set(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
                    return rect;
                }

                if (i == index) {
                    rect.set(left, top, left + itemSize, top + itemSize);
                    return rect;
                }

                left += itemSize + spacing;

                if (i % columns == 0) {
                    continue;
                }

                if (i % columns == columns - 1) {
                    top += itemSize + spacing;
                }
            }
        } else {
            rect.set(0, 0, 0 + getMeasuredWidth(), 0 + getMeasuredHeight());
            return rect;
        }

        return rect;
    }

    private int pointToIndex(float x, float y) {
        if (imageBeans.size() == 1) {
            return 0;
        }
        // Column is the one whose x band contains x; a point in a column gap maps to -1. With
        // itemSize 324 and spacing 13, point (400, 400) lands in column 1 and row 1, index 1 * 3 +
        // 1 = 4.
        int index = 0;
        int columnIndex = -1;
        for (int i = 0; i < columns; i++) {
            int leftX = i * itemSize + i * spacing;
            int rightX = leftX + itemSize;
            if (x >= leftX && x < rightX) {
                columnIndex = i;
            }
        }

        if (columnIndex < 0) {
            return -1;
        }

        int rowIndex = 0;
        // Rows are counted as ceil(count / 3). A y value in a row gap or below the grid runs the
        // row count to its end, which always gives an index past the last image and so -1; the
        // final check also rejects empty cells in a partial last row.
        for (int i = 0; i < Math.ceil(imageBeans.size() * 1f / 3); i++) {
            int topY = i * itemSize + i * spacing;
            int bottomY = topY + itemSize;
            if (y >= topY && y < bottomY) {
                break;
            }
            rowIndex++;
        }

        index = rowIndex * columns + columnIndex;
        return index >= imageBeans.size() ? -1 : index;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The pool decides which drawables belong to this view, so animated images can schedule
        // their frames on it.
        return draweeHolders.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Only the tile whose drawable changed is redrawn. An empty rectangle, from an index
        // beyond the shown images, causes no redraw.
        int workIdx = -1;
        for (int i = 0; i < draweeHolders.size(); i++) {
            if (drawable == draweeHolders.get(i).getTopLevelDrawable()) {
                workIdx = i;
                break;
            }
        }
        if (workIdx != -1) {
            Rect rect = getItemRect(workIdx);
            if (rect.height() == 0 || rect.width() == 0) {
                return;
            }
            invalidate(rect);
        }
    }

    public float dp2px(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    //获取单张图片矩形位置
    public Rect getImageBounds(int index) {
        // Returns the bounds onDraw last gave that tile, or null for an index outside the shown
        // images.
        if (index >= 0 && index < imageBeans.size()) {
            Drawable dr = draweeHolders.get(index).getTopLevelDrawable();
            return dr.getBounds();
        }
        return null;
    }
}
