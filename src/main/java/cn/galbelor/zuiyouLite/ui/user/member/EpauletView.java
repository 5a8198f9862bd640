/*
 * Shows one tappable badge image that opens a web page. The constructor inflates a layout holding
 * a large and a small image view and makes exactly one of them visible, according to isBigSize. It
 * then loads the cover into that view and wires its click to the given URL. The two shorter
 * constructors pass no cover and no URL, so their badge stays blank and ignores taps.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.facebook.drawee.drawable.ScalingUtils;

import cn.melsania.image.loader.ImageLoader;
import cn.melsania.jsbridge.JsBridgeParams;

public class EpauletView extends RelativeLayout {

    public EpauletView(Context context) {
        this(context, false);
    }

    public EpauletView(Context context, boolean isBigSize) {
        this(context, null, null, isBigSize);
    }

    public EpauletView(Context context, String cover, String h5, boolean isBigSize) {
        super(context);
        bindViews(cover, h5, isBigSize);
    }

    @SuppressLint("InflateParams")
    private void bindViews(String cover, String h5, boolean isBigSize) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_member_epaulet_view, this);
        WebImageView imageView = findViewById(R.id.image_epaulet_big);
        WebImageView image = findViewById(R.id.image_epaulet);
        // Only the chosen view is loaded and clickable; the other is GONE so it takes no space in
        // the layout.
        if (isBigSize) {
            imageView.setVisibility(VISIBLE);
            image.setVisibility(GONE);
            loadImage(imageView, cover, h5);
            imageView.setSkinCover(true, R.color.layer_cover_skin_model_icon);
        } else {
            image.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            image.setSkinCover(true, R.color.layer_cover_skin_model_icon);
            loadImage(image, cover, h5);
        }
    }

    private void loadImage(WebImageView imageView, String cover, final String url) {
        // An empty cover skips loading, but the click listener is still attached below.
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.with(getContext())
                    .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .load(Uri.parse(cover))
                    .into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no URL the tap is swallowed instead of opening a web page with nothing to
                // load.
                if (TextUtils.isEmpty(url))
                    return;
                JsBridgeParams params = JsBridgeParams.create("", url);
                WebActivity.open(getContext(), params);
            }
        });
    }
}
