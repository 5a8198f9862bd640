/*
 * Draws up to nine remote images as a three-column grid inside one plain View, with no child
 * views. Nine Fresco drawee holders are created once and reused. A bind call (setImageValues or
 * setImageUris) replaces the URL list, gives each holder a new controller and requests layout.
 * onMeasure turns the list size into a row count and height, and onDraw lays the holders'
 * drawables out cell by cell. The same cell walk in computeItemRect and the band test in
 * getItemIndexAt map taps back to indexes, and the holders follow the view's attach and detach
 * calls to load and release images.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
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
import cn.galbelor.zuiyouLite.ui.postlist.weight.BadgeDrawable;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.facebook.drawee.backends.pipeline.Fresco;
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

public class MultiDraweeView extends View {


    public static final String TAG = "MultiDraweeView";

    /**
     * Callbacks for taps on the grid: onItemClick gets the list index of the tapped cell and its
     * rectangle from computeItemRect in this view's own coordinates, while onItemLongClick fires
     * for a long press anywhere on the view and carries no index.
     */
    public interface OnItemClickListener {
        void onItemClick(int index, Rect rect);

        void onItemLongClick();
    }

    /**
     * Fires for a confirmed single tap outside every cell, but only while an OnItemClickListener
     * is also set, because the check sits inside that branch.
     */
    public interface OnEmptyClickListener {
        void onEmptyClick();
    }

    /**
     * Holder i always draws cell i; binding swaps a holder's controller rather than creating a new
     * holder.
     */
    MultiDraweeHolder<GenericDraweeHierarchy> drawHolders;
    private int columnCount = 3;
    private int spacing;
    /**
     * Cell edge in pixels, computed in onMeasure and read by onDraw, computeItemRect and
     * getItemIndexAt; it stays zero until the first measure pass.
     */
    private int itemSize;
    private int drawCount;
    private int drawTimeTotal;
    private GestureDetector gestureDetector;

    private static int maxItemCount = 9;

    private OnItemClickListener onItemClickListener;
    private OnEmptyClickListener onEmptyClickListener;

    /**
     * Its size drives the row count in onMeasure and bounds the loops in onDraw, computeItemRect
     * and getItemIndexAt.
     */
    private List<String> imageUris = new ArrayList<>();

    public MultiDraweeView(Context context) {
        super(context);
        init(context);
    }

    public MultiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnEmptyClickListener(final OnEmptyClickListener onEmptyClickListener) {
        this.onEmptyClickListener = onEmptyClickListener;
    }

    private void init(final Context context) {
        spacing = (int) dpToPx(context, 3);
        // One builder serves all holders; each build() call yields a separate hierarchy, which
        // matters because the bind calls later set placeholder, rounding and overlay per holder.
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.image_placeholder))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setFadeDuration(0);

        drawHolders = new MultiDraweeHolder<>();
        for (int i = 0; i < maxItemCount; i++) {
            DraweeHolder<GenericDraweeHierarchy> draweeHolder = DraweeHolder.create(hierarchyBuilder.build(), context);
            // Routing each top-level drawable's callback to this view sends Fresco's redraw
            // requests to invalidateDrawable, which repaints only the matching cell.
            draweeHolder.getTopLevelDrawable().setCallback(this);
            drawHolders.add(draweeHolder);
        }

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onItemClickListener != null) {
                    float downX = e.getX();
                    float downY = e.getY();

                    int index = getItemIndexAt(downX, downY);
                    if (index >= 0) {
                        onItemClickListener.onItemClick(index, computeItemRect(index));
                    } else {
                        if (onEmptyClickListener != null) {
                            onEmptyClickListener.onEmptyClick();
                        }
                    }
                    // Consumes the tap whenever an item listener exists, even when the tap hit no
                    // cell and no empty listener is set.
                    return true;
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick();
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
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
        long startTime = System.currentTimeMillis();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width minus the two gaps, split three ways: 300 px wide with 9 px spacing gives (300 -
        // 18) / 3 = 94 px per cell.
        itemSize = (MeasureSpec.getSize(widthMeasureSpec) - spacing * (columnCount - 1)) / columnCount;
        // Ceiling of size / 3: 5 URLs give 1 + 1 = 2 rows, 6 give 2, and an empty list gives 0.
        int rowCount = imageUris.size() / columnCount + ((imageUris.size() % columnCount == 0) ? 0 : 1);
        // Two rows of 94 px cells with 9 px spacing measure 94 * 2 + 9 = 197 px; zero rows give
        // zero height, so an empty grid takes no space.
        int height = rowCount == 0 ? 0 : itemSize * rowCount + spacing * (rowCount - 1);
        setMeasuredDimension(width, height);

        long endTime = System.currentTimeMillis();
    }

    public void setImageValues(List<ServerImageBean> poses) {
        drawCount = 0;
        drawTimeTotal = 0;

        List<String> urls = new ArrayList<>(poses.size());
        for (ServerImageBean pos : poses) {
            ImageRequestConfig imageUrlBuilder = ImageUrlBuilder.buildImage(pos.id, pos, 0);
            String url = imageUrlBuilder.getUrl();
            urls.add(url);
        }
        this.imageUris = urls;

        int size = urls.size();
        if (size > 0) {
            // Requests decode at most 100 dp square, so large sources are downsized before
            // reaching a cell.
            ResizeOptions
                    resizeOptions = new ResizeOptions(
                    (int) dpToPx(getContext(), 100), (int) dpToPx(getContext(), 100));

            // The literal 9 matches maxItemCount and keeps i inside the holder list; holders past
            // the new list size keep their old controllers, but onDraw never draws them.
            for (int i = 0; i < urls.size() && i < 9; i++) {
                ImageRequest request = null;
                String url = null;
                if (i < urls.size()) {
                    url = urls.get(i);
                    request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(resizeOptions).setProgressiveRenderingEnabled(false).build();
                    ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setPlaceholderImage(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.image_placeholder));
                    ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setRoundingParams(getRoundingParams());
                    // The badge comes from the first matching type, checked in the order GIF or
                    // GIF-MP4, long picture, video, then anything else; each case passes a
                    // different BadgeDrawable argument.
                    if (poses.get(i).imageIsGif() || poses.get(i).imageIsGifMp4()) {
                        ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setOverlayImage(new BadgeDrawable(2));
                    } else if (poses.get(i).imageIsLongPic()) {
                        ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setOverlayImage(new BadgeDrawable(1));
                    } else if (poses.get(i).imageIsVideo()) {
                        ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setOverlayImage(new BadgeDrawable(4));
                    } else {
                        ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setOverlayImage(new BadgeDrawable(0));
                    }
                }
                // Only load failures are acted on, by printing the stack trace and passing the
                // throwable to ErrorReporter.
                BaseControllerListener<ImageInfo> draweeControllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        throwable.printStackTrace();

                        ErrorReporter.report(throwable);
                    }
                };
                // Passing the holder's current controller lets Fresco reuse it when building the
                // new one.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(drawHolders.get(i).getController())
                        .setControllerListener(draweeControllerListener)
                        .build();
                drawHolders.get(i).setController(controller);
                drawHolders.get(i).getTopLevelDrawable().setCallback(this);
            }
        }
        // A new list size can change the row count and so the height, so a fresh measure pass must
        // run before drawing.
        requestLayout();
    }

    public void setImageUris(List<String> uris) {
        drawCount = 0;
        drawTimeTotal = 0;
        // Null is stored as an empty list so onMeasure and onDraw can call size() without a null
        // check.
        this.imageUris = uris != null ? uris : new ArrayList<String>();

        if (uris != null && uris.size() > 0) {
            ResizeOptions
                    smallResizeOptions = new ResizeOptions(
                    (int) dpToPx(getContext(), 100), (int) dpToPx(getContext(), 100));

            for (int i = 0; i < uris.size() && i < maxItemCount; i++) {
                ImageRequest request = null;
                String url = null;
                if (i < uris.size()) {
                    url = uris.get(i);
                    request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setResizeOptions(smallResizeOptions)
                            .setProgressiveRenderingEnabled(false)
                            .build();
                    ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setPlaceholderImage(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.image_placeholder));
                    ((GenericDraweeHierarchy) drawHolders.get(i).getHierarchy()).setRoundingParams(getRoundingParams());
                }

                // Unlike setImageValues, no badge overlay and no controller listener are set here,
                // so load failures go unreported.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(drawHolders.get(i).getController())
                        .build();
                drawHolders.get(i).setController(controller);
                drawHolders.get(i).getTopLevelDrawable().setCallback(this);
            }
        }
        requestLayout();
    }

    /**
     * A new object is returned on each call, so every holder gets its own rounding settings; the
     * radius of 10 is in pixels.
     */
    private RoundingParams getRoundingParams() {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(10);
        roundingParams.setBorder(0x2e000000, 0.3f);
        return roundingParams;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Holders must be told of attach so their controllers load and show images;
        // onDetachedFromWindow mirrors this with a detach.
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
        // A temporary detach is treated like a full one so the holders release their images, and
        // onFinishTemporaryDetach attaches them again.
        detachDrawees();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        attachDrawees();
    }

    void attachDrawees() {
        drawHolders.onAttach();
    }

    void detachDrawees() {
        drawHolders.onDetach();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a measure pass has given the view a size.
        if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();

        super.onDraw(canvas);
        int top = 0;
        int left = 0;
        for (int i = 0; i < imageUris.size() && i < drawHolders.size(); i++) {
            Drawable drawable = drawHolders.get(i).getTopLevelDrawable();
            if (i % columnCount == 0) {
                left = 0;
            }
            if (drawable != null) {
                // The skin colour filter is applied on every draw, so a skin change shows on the
                // next redraw.
                drawable.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model), PorterDuff.Mode.SRC_OVER);
                drawable.setBounds(left, top, itemSize + left, itemSize + top);
                drawable.draw(canvas);
            }

            left = left + itemSize + spacing;
            // With three columns this holds only for i % 3 == 2: with 94 px cells and 9 px
            // spacing, cells 0, 1 and 2 sit at left 0, 103 and 206, then top moves down by 103 and
            // cell 3 restarts at left 0.
            if (i % columnCount != 0 && i % columnCount == columnCount - 1) {
                top = top + itemSize + spacing;
            }
        }

        long endTime = System.currentTimeMillis();
        drawCount++;
        drawTimeTotal += (endTime - startTime);
    }

    /**
     * Repeats the onDraw walk to find a cell's rectangle in view coordinates; an index at or past
     * the list size leaves the rectangle empty.
     */
    private Rect computeItemRect(final int index) {
        final Rect rect = new Rect();

        if (index >= 0) {
            int top = 0;
            int left = 0;
            for (int i = 0; i < imageUris.size(); i++) {
                if (i % columnCount == 0) {
                    left = 0;
                }

                // With a single image, the whole measured view is returned rather than the one
                // cell, and a negative index below maps to the whole view as well.
                if (imageUris.size() == 1) {
                    rect.set(left, top, getMeasuredWidth() + left, getMeasuredHeight() + top);
                    break;
                }

                if (i == index) {
                    rect.set(left, top, itemSize + left, itemSize + top);
                    break;
                }

                left = left + itemSize + spacing;
                if (i % columnCount != 0 && i % columnCount == columnCount - 1) {
                    top = top + itemSize + spacing;
                }
            }
        } else {
            rect.set(0 + 0, 0, getMeasuredWidth() + 0, getMeasuredHeight() + 0);
        }

        return rect;
    }

    /**
     * 判断点击位置落在哪个元素的左右及上下边界之内，返回其下标，不在任何元素内时返回 -1
     */
    private int getItemIndexAt(final float downX, final float downY) {
        // With a single image only x is tested: a tap right of the first cell is a miss, and any y
        // inside the view gives index 0.
        if (imageUris.size() == 1) {
            if (downX > itemSize) {
                return -1;
            }
            return 0;
        }

        int touchColumn = -1;
        // 定位 column 下标
        for (int x = 0; x < columnCount; x++) {
            // Column x spans x * (itemSize + spacing) up to itemSize further; with 94 px cells and
            // 9 px spacing, column 1 spans 103 to 196, so x = 100 falls in a gap and touchColumn
            // stays -1.
            int startX = x * itemSize + spacing * x;
            int endX = startX + itemSize;
            if (downX >= startX && downX < endX) {
                touchColumn = x;
            }
        }

        int touchRow = 0;
        // 定位 row 下标
        for (int y = 0; y < (int) Math.ceil(imageUris.size() * 1f / 3); y++) {
            int startY = touchRow * itemSize + spacing * touchRow;
            int endY = startY + itemSize;
            if (downY >= startY && downY < endY) {
                break;
            }
            touchRow++;
        }

        // Example: x = 150 and y = 120 with five images give column 1 and row 1, so the index is 1
        // * 3 + 1 = 4, which is below 5 and is returned.
        int index = touchRow * columnCount + touchColumn;

        return (touchColumn < 0 || index >= imageUris.size()) ? -1 : index;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the holders' drawables lets their scheduling and invalidation callbacks
        // through to this view.
        return drawHolders.verifyDrawable(who) || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
        int index = -1;
        for (int i = 0; i < drawHolders.size(); i++) {
            if (drawable == drawHolders.get(i).getTopLevelDrawable()) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            Rect rect = computeItemRect(index);
            // An empty rectangle means the holder lies beyond the current list and has no cell, so
            // nothing is invalidated.
            if (rect.height() != 0 && rect.width() != 0) {
                invalidate(rect);
            }
        }
    }

    /**
     * Converts dp to pixels with the display metrics of the given context; for example, 3 dp at
     * density 3 gives 9 px.
     */
    public float dpToPx(final Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Returns the bounds set by the last onDraw, which are empty before the first draw, and null
     * for indexes outside the nine holders; the holder in this package copies the Rect before
     * offsetting it.
     */
    public Rect getItemBounds(int index) {
        if (index < 0 || index >= drawHolders.size()) {
            return null;
        }
        return drawHolders.get(index).getTopLevelDrawable().getBounds();
    }

}
