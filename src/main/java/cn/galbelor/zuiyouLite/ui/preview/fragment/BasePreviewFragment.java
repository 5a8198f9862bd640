package cn.galbelor.zuiyouLite.ui.preview.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.galbelor.zuiyouLite.ui.preview.dragzoom.DragZoomLayout;

/**
 * A page of the full-screen preview. The activity tells it when the preview is entered, left
 * and when another page is selected.
 */
public abstract class BasePreviewFragment extends Fragment {

    public void onEnterPreview() {
    }

    public void onExitPreview() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void onPageUnselected() {
    }

    public abstract void releaseResources();

    /**
     * Dragging the content down fades the background; a long enough drag closes the preview.
     */
    public void setupDragZoomLayout(DragZoomLayout dragZoomLayout, final View background) {
        if (dragZoomLayout == null) {
            return;
        }
        boolean isDrag = getArguments() == null || getArguments().getBoolean("isDrag", true);
        dragZoomLayout.setDragEnabled(isDrag);
        dragZoomLayout.setDragListener(new DragZoomLayout.DragListener() {
            @Override
            public void onDrag(float progress) {
                if (background != null && background.getBackground() != null) {
                    background.getBackground().mutate().setAlpha((int) (255 * (1f - progress)));
                }
            }

            @Override
            public void onExit() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onRestore() {
                if (background != null && background.getBackground() != null) {
                    background.getBackground().mutate().setAlpha(255);
                }
            }
        });
    }
}
