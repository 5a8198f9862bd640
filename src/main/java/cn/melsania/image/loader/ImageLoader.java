/*
 * Collects display options in a builder used once, then applies them in into(), which takes one of
 * three paths by view type. A GenericDraweeView gets the options in its hierarchy and, when a uri
 * was given, a new controller built from the request. Any other DraweeView is left untouched. A
 * plain ImageView gets the placeholder and center-crop directly; the bitmap decoded by Fresco's
 * pipeline is then set on the UI thread, but only if the view still waits for the same uri.
 */
package cn.melsania.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads an image into a view through Fresco:
 * ImageLoader.with(context).resize(w, h).crop(true).radius(r).placeholder(d).load(uri).into(view).
 * On a Drawee view the options go to its hierarchy and the image to its controller; without
 * load() only the hierarchy is set up (the caller sets its own controller).
 */
public class ImageLoader {
    private final Context context;
    private ScalingUtils.ScaleType scaleType;
    private ScalingUtils.ScaleType placeholderScaleType;
    private Drawable placeholder;
    /**
     * Width and height only take effect when both are positive (see request()).
     */
    private int width;
    private int height;
    private boolean crop;
    /**
     * Zero or less leaves the Drawee view's aspect ratio as it is.
     */
    private float aspectRatio;
    /**
     * Corner radius for rounding; zero or less means no rounding, and it only applies to Drawee
     * views.
     */
    private int radius;
    private Uri uri;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ImageLoader placeholderScaleType(ScalingUtils.ScaleType scaleType) {
        this.placeholderScaleType = scaleType;
        return this;
    }

    public ImageLoader placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageLoader resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageLoader crop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImageLoader aspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public ImageLoader radius(int radius) {
        this.radius = radius;
        return this;
    }

    public ImageLoader load(Uri uri) {
        this.uri = uri;
        return this;
    }

    private ImageRequest request() {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing is requested only when both sides are positive; for example, resize(200, 0)
        // decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    public void into(final ImageView view) {
        // An explicit scaleType wins. Otherwise crop(true) means CENTER_CROP, and crop(false)
        // gives null, which leaves the hierarchy's scale type unchanged.
        ScalingUtils.ScaleType actual = scaleType != null ? scaleType
                : (crop ? ScalingUtils.ScaleType.CENTER_CROP : null);
        if (view instanceof GenericDraweeView) {
            GenericDraweeView drawee = (GenericDraweeView) view;
            GenericDraweeHierarchy hierarchy = drawee.getHierarchy();
            if (actual != null) {
                hierarchy.setActualImageScaleType(actual);
            }
            if (placeholder != null) {
                // Without a placeholderScaleType, the placeholder is center-cropped.
                hierarchy.setPlaceholderImage(placeholder, placeholderScaleType != null ? placeholderScaleType
                        : ScalingUtils.ScaleType.CENTER_CROP);
            }
            if (radius > 0) {
                hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(radius));
            }
            if (aspectRatio > 0) {
                drawee.setAspectRatio(aspectRatio);
            }
            if (uri != null) {
                // Passing the old controller lets Fresco reuse it where it can. Animated images
                // start playing by themselves.
                drawee.setController(Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request())
                        .setOldController(drawee.getController())
                        .setAutoPlayAnimations(true)
                        .build());
            }
            // Drawee views never fall through to the plain ImageView path below.
            return;
        }
        // Any other DraweeView has no generic hierarchy to configure, so it is left unchanged.
        if (view instanceof DraweeView) {
            return;
        }
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        // On this path crop(false) keeps the view's current scale type, and scaleType(),
        // placeholderScaleType(), radius() and aspectRatio() have no effect.
        if (crop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (uri == null) {
            return;
        }
        // The tag marks which uri the view is waiting for; a later into() on the same view
        // overwrites it, so the earlier result is dropped.
        view.setTag(uri);
        final Uri wanted = uri;
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(request(), context);
        // Results are delivered on the UI thread, so the callback can touch the view directly.
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A view reused for another uri meanwhile keeps its new image.
                if (bitmap != null && wanted.equals(view.getTag())) {
                    // The bitmap is copied because the subscriber's bitmap is only valid during
                    // this callback and Fresco releases it afterwards.
                    view.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                }
            }

            // A failed load is ignored, so the placeholder, if any, stays shown.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
