package cn.galbelor.zuiyouLite.widget.checkable;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Offers a back press to the shown fragments that are Checkable (innermost last): one that
 * closes something of its own returns true from isChecked and the press stops there.
 */
public class BackInterceptHelper {

    private BackInterceptHelper() {
    }

    public static boolean handleBackPressed(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        return handle(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
    }

    private static boolean handle(List<Fragment> fragments) {
        if (fragments == null) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isAdded() || !fragment.isVisible() || !fragment.getUserVisibleHint()) {
                continue;
            }
            if (fragment instanceof Checkable && ((Checkable) fragment).isChecked()) {
                return true;
            }
            if (handle(fragment.getChildFragmentManager().getFragments())) {
                return true;
            }
        }
        return false;
    }
}
