/*
 * Stand-in for the maker's skin/theme library (not served by any registry). Resolves the
 * resource the current skin uses: in night mode a resource "x" is replaced by "x_night" (or
 * "x_n") of the same type when the app defines one. Also keeps the live activities, so that a
 * night-mode switch reaches their SkinAware views.
 */
package skin.base.res.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.galbelor.base.BaseApplication;
import skin.core.ThemeManager;

public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private static final String[] NIGHT_SUFFIXES = {"_night", "_n"};

    private Context context;
    private final SparseIntArray nightIds = new SparseIntArray();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public static void init(Application application, boolean isMainProcess) {
        INSTANCE.context = application.getApplicationContext();
        ThemeManager.getInstance().load(INSTANCE.context);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                INSTANCE.activities.add(new WeakReference<>(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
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
                for (int i = INSTANCE.activities.size() - 1; i >= 0; i--) {
                    Activity a = INSTANCE.activities.get(i).get();
                    if (a == null || a == activity) {
                        INSTANCE.activities.remove(i);
                    }
                }
            }
        });
    }

    /**
     * The live activities, oldest first.
     */
    public List<Activity> getActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                list.add(activity);
            }
        }
        return list;
    }

    /**
     * Before init() the application context of the maker's base library is used.
     */
    private Context context() {
        return context != null ? context : BaseApplication.getAppContext();
    }

    /**
     * The id of the resource the current skin uses for resId: its night variant in night mode
     * when the app has one, else resId itself.
     */
    public int getSkinResId(int resId) {
        if (resId == 0 || !ThemeManager.getInstance().isNightMode() || context() == null) {
            return resId;
        }
        int cached = nightIds.get(resId, -1);
        if (cached != -1) {
            return cached;
        }
        int found = resId;
        try {
            Resources res = context().getResources();
            String name = res.getResourceEntryName(resId);
            String type = res.getResourceTypeName(resId);
            String pkg = res.getResourcePackageName(resId);
            for (String suffix : NIGHT_SUFFIXES) {
                int id = res.getIdentifier(name + suffix, type, pkg);
                if (id != 0) {
                    found = id;
                    break;
                }
            }
        } catch (Resources.NotFoundException ignore) {
        }
        nightIds.put(resId, found);
        return found;
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context(), getSkinResId(resId));
    }

    /**
     * A drawable, or a colour resource as a ColorDrawable, in the current skin.
     */
    public Drawable getDrawable(int resId) {
        return AppCompatResources.getDrawable(context(), getSkinResId(resId));
    }
}
