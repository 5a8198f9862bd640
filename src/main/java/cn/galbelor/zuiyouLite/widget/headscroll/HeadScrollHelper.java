package cn.galbelor.zuiyouLite.widget.headscroll;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab page under a HeaderScrollView. It hands the header its list, loads its data when the
 * host asks (pull to refresh) and loads lazily: prepareData once when first shown, onViewShown
 * each time shown, pausePlayback when hidden.
 */
public abstract class HeadScrollHelper extends Fragment {

    /**
     * Told when a load the host asked for has finished.
     */
    public interface HeadScrollCallback {
        void onFinished();
    }

    private boolean viewCreated;
    private boolean prepared;

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract View getScrollableView();

    /**
     * Loads the page; a non-null callback means the host asked (refresh) and waits for it.
     */
    public abstract void loadData(HeadScrollCallback callback);

    protected void prepareData() {
    }

    protected void onViewShown() {
    }

    protected void pausePlayback() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        if (getUserVisibleHint()) {
            show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewCreated) {
            return;
        }
        if (isVisibleToUser) {
            show();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        prepared = false;
    }

    private void show() {
        if (!prepared) {
            prepared = true;
            prepareData();
        }
        onViewShown();
    }
}
