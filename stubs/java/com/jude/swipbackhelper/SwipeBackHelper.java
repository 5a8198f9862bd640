// Stand-in for the swipe-back library SwipeBackHelper (com.jude.swipbackhelper.SwipeBackHelper; the code's obfuscated
// com.e.a.c): keeps one SwipeBackPage per activity between onCreate and onDestroy.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.Stack;

public final class SwipeBackHelper {

    private static final Stack<SwipeBackPage> pageStack = new Stack<>();

    private SwipeBackHelper() {
    }

    public static void onCreate(Activity activity) {
        SwipeBackPage page = findHelperByActivity(activity);
        if (page == null) {
            page = pageStack.push(new SwipeBackPage(activity));
        }
        page.onCreate();
    }

    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = findHelperByActivity(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        page.onPostCreate();
    }

    public static void onDestroy(Activity activity) {
        SwipeBackPage page = findHelperByActivity(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        pageStack.remove(page);
    }

    /** The page of the activity; onCreate must have run. */
    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = findHelperByActivity(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        return page;
    }

    /** The page of the activity, or null. */
    public static SwipeBackPage findHelperByActivity(Activity activity) {
        for (SwipeBackPage page : pageStack) {
            if (page.activity == activity) {
                return page;
            }
        }
        return null;
    }
}
