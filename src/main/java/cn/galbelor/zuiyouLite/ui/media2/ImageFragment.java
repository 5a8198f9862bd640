/*
 * Shows one picture at full width inside a vertical ScrollView, and can leave the preview on a
 * tap. newInstance packs the item and flags, and onCreateView builds the scroll view with an image
 * view whose height wraps its content. onViewCreated sets that view's aspect ratio from the
 * server's size, loads the URL, and adds the tap handler only when "isSingleFling" is true.
 * releaseResources clears the image controller.
 */
package cn.galbelor.zuiyouLite.ui.media2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.facebook.drawee.drawable.ScalingUtils;

import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewActivity;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.fragment.BasePreviewFragment;
import cn.galbelor.zuiyouLite.ui.preview.wight.SmoothImageView;

/**
 * A long picture page: the picture fills the width at its own aspect ratio and scrolls
 * vertically.
 */
public class ImageFragment extends BasePreviewFragment {

    /**
     * Null until onCreateView runs, which releaseResources checks for.
     */
    private SmoothImageView imageView;

    public static ImageFragment newInstance(ImageViewInfo imageViewInfo, boolean isTransPhoto, boolean isSingleFling, boolean isDrag) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_item", imageViewInfo);
        bundle.putBoolean("is_trans_photo", isTransPhoto);
        bundle.putBoolean("isSingleFling", isSingleFling);
        bundle.putBoolean("isDrag", isDrag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(Color.BLACK);
        imageView = new SmoothImageView(inflater.getContext());
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Full width with a wrapped height lets the aspect ratio set the height; that height is
        // what the ScrollView scrolls.
        scrollView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        ImageViewInfo imageInfo = arguments == null ? null : (ImageViewInfo) arguments.getParcelable("key_item");
        if (imageInfo == null) {
            return;
        }
        ServerImageBean bean = imageInfo.getServerImageBean();
        // Only positive sizes set a ratio. For example, 1080 by 4320 gives 0.25, so a 1080 px wide
        // view is 4320 px tall. The 1.0f makes the division floating point; in integers 1080 /
        // 4320 would be 0.
        if (bean != null && bean.width > 0 && bean.height > 0) {
            imageView.setAspectRatio(bean.width * 1.0f / bean.height);
        }
        imageView.setImageURI(imageInfo.getUrl());
        // arguments is not null here because imageInfo came from it; without the flag, which
        // defaults to false, a tap does nothing.
        if (arguments.getBoolean("isSingleFling", false)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a GPreviewActivity host is told to exit; any other host ignores the
                    // tap.
                    if (getActivity() instanceof GPreviewActivity) {
                        ((GPreviewActivity) getActivity()).exitPreview();
                    }
                }
            });
        }
    }

    @Override
    public void releaseResources() {
        // Clearing the controller detaches the loaded image from the view.
        if (imageView != null) {
            imageView.setController(null);
        }
    }
}
