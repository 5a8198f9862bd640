/*
 * Loads images into a Fresco drawee. A null config, URL or path clears the controller, so the
 * hierarchy's placeholder shows. setSkinCover puts a colour overlay on the image only in night
 * mode.
 */
package cn.galbelor.zuiyouLite.widget.image;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import skin.base.res.core.SkinManager;
import skin.core.ThemeManager;

/**
 * Fresco drawee view that loads an ImageRequestConfig, a URL or a local file path.
 */
public class WebImageView extends SimpleDraweeView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWebImage(ImageRequestConfig config) {
        String url = config == null ? null : config.getUrl();
        if (url == null) {
            // Clearing matters for reused views, or the previous image would remain.
            setController(null);
            return;
        }
        // Passing the old controller lets Fresco reuse it. Animated images such as gifs start as
        // soon as they load.
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .build());
    }

    public void setImagePath(String path) {
        if (path == null) {
            setController(null);
            return;
        }
        // A file path becomes a file URI, which Fresco decodes from local storage.
        setImageURI(Uri.fromFile(new File(path)));
    }

    /**
     * In night mode a colour layer covers the image; in day mode, or when off, nothing does.
     */
    public void setSkinCover(boolean cover, int colorRes) {
        // Any other case sets the overlay to null, so a reused view or a switch back to day mode
        // drops an earlier cover.
        if (cover && ThemeManager.getInstance().isNightMode()) {
            getHierarchy().setOverlayImage(new ColorDrawable(SkinManager.getInstance().getColor(colorRes)));
        } else {
            getHierarchy().setOverlayImage(null);
        }
    }
}
