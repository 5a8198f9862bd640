/*
 * A video player view that draws a thumbnail cover, a loading spinner and a tag icon over the
 * video surface. init finds these views in its layout and gives the surface container a skin
 * foreground. The base class's state callbacks then toggle the spinner, and the thumbnail is shown
 * in the normal state and hidden once the first frame is rendered. loadThumb and loadThumbImproved
 * fill the thumbnail and the tag; the improved variant can show a random colour placeholder while
 * the image loads.
 */
package cn.jzvd;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import cn.melsania.image.loader.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Random;

public class JZVideoSimplePlayer extends JZVideoPlayer {

    /**
     * thumbView and tagView are null-checked before every use; loadingBar and surfaceContainer are
     * used without a check.
     */
    protected SimpleDraweeView thumbView;
    protected ProgressBar loadingBar;
    private ImageView tagView;
    private FrameLayout surfaceContainer;

    public JZVideoSimplePlayer(Context context) {
        super(context);
    }

    public JZVideoSimplePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_simple_player;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        thumbView = findViewById(R.id.thumb);
        loadingBar = findViewById(R.id.loading);
        tagView = findViewById(R.id.iv_tag);
        surfaceContainer = findViewById(R.id.surface_container);
        // Must follow the findViewById calls, since it uses surfaceContainer.
        applyCoverSkin();
    }

    private void applyCoverSkin() {
        // Set as foreground, so the skin drawable is drawn above the container's children.
        surfaceContainer.setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        if (thumbView != null) {
            // The thumbnail reappears whenever the view returns to the normal state and covers the
            // video until onFirstFrameRendered hides it.
            thumbView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        // The spinner stays visible until onStatePlaying or onStateError hides it.
        loadingBar.setVisibility(VISIBLE);
    }

    @Override
    public void onStatePreparingChangingUrl(long position) {
        super.onStatePreparingChangingUrl(position);
        loadingBar.setVisibility(VISIBLE);
        // The start button is hidden while switching URLs; onStatePreparing leaves it as the base
        // class set it.
        startButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        loadingBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();

    }

    @Override
    public void onStateError() {
        super.onStateError();
        loadingBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    /**
     * 首帧上屏
     */
    @Override
    public void onFirstFrameRendered() {
        if (thumbView != null) {
            // INVISIBLE keeps the thumbnail's layout space, so the layout does not shift when the
            // video appears.
            thumbView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
    }

    public void setOnClick(View.OnClickListener listener) {
        // Does nothing if the texture container has not been created yet.
        if (textureViewContainer != null) {
            textureViewContainer.setOnClickListener(listener);
        }
    }

    public void setOnLongClick(View.OnLongClickListener listener) {
        if (textureViewContainer != null) {
            textureViewContainer.setOnLongClickListener(listener);
        }
    }

    /**
     * 加载 thumb
     *
     * @param aspectRatio 宽高比
     */
    public void loadThumb(String thumbUrl, Drawable tag, float aspectRatio) {
        if (thumbView != null) {
            // The ratio is applied only when height × widthRatio ≤ width and the ratio is
            // positive. With width 1080, height 600 and widthRatio 1.5, 900 ≤ 1080, so it is used;
            // with height 800, 1200 > 1080 and it is skipped.
            if (getHeight() * widthRatio <= getWidth() && aspectRatio > 0f) {
                thumbView.setAspectRatio(aspectRatio);
            }
            thumbView.setImageURI(thumbUrl);
        }
        // The tag is replaced only when a drawable is given, so passing null keeps the previous
        // tag.
        if (tagView != null && tag != null) {
            tagView.setImageDrawable(tag);
        }
    }


    /**
     * 加载优化版本 thumb
     *
     * @param aspectRatio 宽高比
     */
    public void loadThumbImproved(String thumbUrl, Drawable tag, float aspectRatio) {
        if (thumbView != null) {
            if (this.getHeight() * widthRatio <= this.getWidth() && aspectRatio > 0f) {
                thumbView.setAspectRatio(aspectRatio);
            }
            if (needImproveUI) {
                // The placeholder colour is picked at random from the night or day palette,
                // depending on night mode, so each call can show a different colour.
                int color = ThemeManager.getInstance().isNightMode() ?
                        THUMB_COLOR_NIGHT[new Random().nextInt(THUMB_COLOR_NIGHT.length)] : THUMB_COLOR[new Random().nextInt(THUMB_COLOR.length)];
                ColorDrawable colorDrawable = new ColorDrawable(color);
                // The image and its placeholder are both scaled FIT_CENTER.
                ImageLoader.with(getContext())
                        .placeholder(colorDrawable)
                        .placeholderScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER)
                        .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER)
                        .load(Uri.parse(thumbUrl))
                        .into(thumbView);
            } else {
                thumbView.setImageURI(thumbUrl);
            }
        }
        if (tagView != null && tag != null) {
            tagView.setImageDrawable(tag);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touches are not consumed here.
        return false;
    }


}
