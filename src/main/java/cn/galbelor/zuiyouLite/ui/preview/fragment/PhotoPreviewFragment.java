/*
 * Builds one preview page in code: a black DragZoomLayout holding a full-size SmoothImageView.
 * newInstance packs the item and the flags into arguments. onViewCreated reads them back, gives
 * the thumbnail bounds to the drag layout, wires drag-to-close through the base class and loads
 * the picture. It also adds tap-to-close when the single-fling flag is set. Subclasses passed to
 * newInstance can override loadImage, and releaseResources detaches the image view's controller.
 */
package cn.galbelor.zuiyouLite.ui.preview.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import cn.galbelor.zuiyouLite.ui.preview.GPreviewActivity;
import cn.galbelor.zuiyouLite.ui.preview.dragzoom.DragZoomLayout;
import cn.galbelor.zuiyouLite.ui.preview.enitity.IThumbViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.wight.SmoothImageView;

/**
 * A picture page of the preview: the thumbnail shows first, then the full picture; a tap closes
 * the preview when single fling is on, and a drag down closes it when drag is on.
 */
public class PhotoPreviewFragment extends BasePreviewFragment {

    protected static final String KEY_ITEM = "key_item";
    protected static final String KEY_TRANS_PHOTO = "is_trans_photo";
    /**
     * KEY_SING_FLING and KEY_DRAG have the same names as the builder's extras. BasePreviewFragment
     * reads "isDrag" from these arguments to enable dragging.
     */
    protected static final String KEY_SING_FLING = "isSingleFling";
    protected static final String KEY_DRAG = "isDrag";

    protected IThumbViewInfo beanViewInfo;
    protected SmoothImageView imageView;
    protected DragZoomLayout dragZoomLayout;

    public static PhotoPreviewFragment newInstance(Class<? extends PhotoPreviewFragment> clazz, IThumbViewInfo item,
                                                   boolean currentIndex, boolean isSingleFling, boolean isDrag) {
        PhotoPreviewFragment fragment;
        try {
            // The subclass is created by reflection, so it needs an accessible no-argument
            // constructor. A null class, or any failure here, gives a plain PhotoPreviewFragment
            // that receives the same arguments.
            fragment = clazz == null ? new PhotoPreviewFragment() : clazz.newInstance();
        } catch (Exception e) {
            fragment = new PhotoPreviewFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ITEM, item);
        bundle.putBoolean(KEY_TRANS_PHOTO, currentIndex);
        bundle.putBoolean(KEY_SING_FLING, isSingleFling);
        bundle.putBoolean(KEY_DRAG, isDrag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dragZoomLayout = new DragZoomLayout(inflater.getContext());
        dragZoomLayout.setBackgroundColor(Color.BLACK);
        imageView = new SmoothImageView(inflater.getContext());
        // FIT_CENTER shows the whole picture inside the page, letterboxed on black.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        dragZoomLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dragZoomLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments or an item, the page stays an empty black layout with no drag or tap
        // handling.
        if (arguments == null) {
            return;
        }
        beanViewInfo = arguments.getParcelable(KEY_ITEM);
        if (beanViewInfo == null) {
            return;
        }
        dragZoomLayout.setThumbRect(beanViewInfo.getBounds());
        // The layout is passed as its own background, so its black fill fades while the picture is
        // dragged down and comes back on restore.
        setupDragZoomLayout(dragZoomLayout, dragZoomLayout);
        loadImage();
        if (arguments.getBoolean(KEY_SING_FLING, false)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored when the fragment is hosted by any other activity or is
                    // already detached, since a null activity fails the instanceof test.
                    if (getActivity() instanceof GPreviewActivity) {
                        ((GPreviewActivity) getActivity()).exitPreview();
                    }
                }
            });
        }
    }

    protected void loadImage() {
        imageView.setImageURI(beanViewInfo.getUrl());
    }

    @Override
    public void releaseResources() {
        if (imageView != null) {
            // A null controller detaches the picture request from the view.
            imageView.setController(null);
        }
    }
}
