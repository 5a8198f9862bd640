package cn.galbelor.base.util;

import android.app.Activity;
import android.content.Context;

/**
 * Finds the activity a context belongs to.
 */
public class ActivityUtils {

    public static Activity findActivity(Context context) {
        return DimenUtil.resolveActivity(context);
    }
}
