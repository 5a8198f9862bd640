/*
 * Keeps a weak reference to the most recently created or resumed activity, fed by lifecycle
 * callbacks that init registers on the Application. PermissionManager reads it through
 * getTopActivity when the context it was given does not lead to a FragmentActivity; until init
 * runs, the reference stays null.
 */
package cn.galbelor.aop.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the activity in front, so that a permission asked for with a non-activity context is
 * asked through it.
 */
public class PermissionAspect {
    /**
     * Weak, so holding it does not keep a finished activity in memory; get() may return null once
     * that activity is collected.
     */
    private static WeakReference<Activity> sTopActivity;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the one held, so another activity's
                // destruction leaves a newer top in place.
                if (sTopActivity != null && sTopActivity.get() == activity) {
                    sTopActivity = null;
                }
            }
        });
    }

    static Activity getTopActivity() {
        return sTopActivity == null ? null : sTopActivity.get();
    }
}
