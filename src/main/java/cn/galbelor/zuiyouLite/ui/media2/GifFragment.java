/*
 * Shows one animated image full screen on black and closes the host activity on a tap. newInstance
 * stores the item under "key_item", onCreateView builds a black container holding one image view,
 * and onViewCreated reads the item back and attaches a Fresco controller for its URL.
 * releaseResources drops that controller. onViewCreated relies on onCreateView having already set
 * imageView.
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;

import cn.galbelor.zuiyouLite.ui.preview.GPreviewActivity;
import cn.galbelor.zuiyouLite.ui.preview.enitity.IThumbViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.fragment.BasePreviewFragment;
import cn.galbelor.zuiyouLite.ui.preview.wight.SmoothImageView;

/**
 * A GIF page: the animation plays on its own; a tap closes the preview.
 */
public class GifFragment extends BasePreviewFragment {

    /**
     * Set only in onCreateView, so it is null before the view exists; releaseResources checks for
     * that.
     */
    private SmoothImageView imageView;

    public static GifFragment newInstance(IThumbViewInfo info) {
        GifFragment fragment = new GifFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_item", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        imageView = new SmoothImageView(inflater.getContext());
        // FIT_CENTER keeps the whole frame visible, with the black background filling the leftover
        // space.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments or no item the page stays black and gets no click handler.
        IThumbViewInfo info = getArguments() == null ? null : (IThumbViewInfo) getArguments().getParcelable("key_item");
        if (info == null) {
            return;
        }
        // setOldController lets Fresco reuse the view's current controller, and auto play starts
        // the animation as soon as it has loaded.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(info.getUrl())
                .setAutoPlayAnimations(true)
                .setOldController(imageView.getController())
                .build());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity can be null if the fragment is detached by the time the click
                // arrives.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void releaseResources() {
        if (imageView != null) {
            // Setting a null controller detaches the loaded image and its animation from the view.
            imageView.setController(null);
        }
    }
}
