/*
 * Declares a lifecycle observer whose create, resume, pause and destroy methods are each bound to
 * the matching Lifecycle event, plus setState and a media-pick-mode query.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public interface IPublisher extends LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();

    void setState(int action);

    boolean isMediaPickMode();
}
