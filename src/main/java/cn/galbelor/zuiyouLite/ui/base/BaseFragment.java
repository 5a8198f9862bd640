/*
 * Base fragment that loads its data lazily: loadData runs only once the view exists and the
 * fragment has been marked visible, and once more for each recreated view. Visibility comes from
 * setUserVisibleHint for pager pages and from onHiddenChanged for show and hide transactions, and
 * both go through onVisible. View creation and becoming visible each call tryLoadData, so
 * whichever comes last triggers the load. The fragment also registers with EventBus between attach
 * and detach and clears image memory caches on low memory.
 */
package cn.galbelor.zuiyouLite.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.event.ArticleRefreshEvent;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    /**
     * Starts false, so a fragment that never receives a visibility callback never loads.
     */
    private boolean visible;
    private boolean viewCreated;
    private boolean needsLoad = true;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // onArgumentsReady is called only for a non-empty bundle, and before the view exists.
        if (arguments != null && arguments.size() > 0) {
            onArgumentsReady(arguments);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view resets the flag, so a view rebuilt after onDestroyView loads once again.
        needsLoad = true;
        View view = createView(inflater, container, savedInstanceState);
        viewCreated = true;
        tryLoadData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Any RuntimeException from the hint change is swallowed, and the visibility callback is
        // then skipped.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (getUserVisibleHint()) {
                // 可见
                onVisible();
            } else {
                // 不可见
                onInvisible();
            }
        }catch (RuntimeException e){
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 可见
            onVisible();

        } else {
            // 不可见
            onInvisible();
        }
    }

    /**
     * 不可见 -> 可见时调用
     */
    protected void onVisible() {
        visible = true;
        tryLoadData();
    }

    /**
     * 可见 -> 不可见时调用
     */
    protected void onInvisible() {
        visible = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // After detach, reflection sets the fragment's own child and parent manager fields to
            // null; a missing or inaccessible field only prints the stack trace.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

            Field fragmentManager = Fragment.class.getDeclaredField("mFragmentManager");
            fragmentManager.setAccessible(true);
            fragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void onArgumentsReady(Bundle arguments) {

    }

    abstract protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void tryLoadData() {
        if (isViewCreated() && isUserVisible()) {
            // Both flags are cleared before loadData. For example, a hint of true before the view
            // exists does nothing, the following onCreateView loads once, and a later hide and
            // show does not reload.
            if (loaded || isNeedsLoad()) {
                loaded = false;
                needsLoad = false;
                loadData();
            }
        }
    }

    abstract protected void loadData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The cache clear is handed to the shared pool rather than run on the calling thread.
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
            }
        });
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    public boolean isNeedsLoad() {
        return needsLoad;
    }

    public boolean isUserVisible() {
        return visible;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArticleRefreshEvent event) {
    }
}
