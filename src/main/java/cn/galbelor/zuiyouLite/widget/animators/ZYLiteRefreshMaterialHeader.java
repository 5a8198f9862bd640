package cn.galbelor.zuiyouLite.widget.animators;

import android.content.Context;
import android.util.AttributeSet;

import b.a.c_2;

import cn.galbelor.zuiyouLite.R;

import com.scwang.smartrefresh.a.a_2;

public class ZYLiteRefreshMaterialHeader extends a_2 {

    public ZYLiteRefreshMaterialHeader(Context context) {
        this(context, null, 0);
        applyTheme(context);
    }

    public ZYLiteRefreshMaterialHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        applyTheme(context);
    }

    public ZYLiteRefreshMaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme(context);
    }

    /**
     * If d is present, it is first passed to d.b(0). When c_2.d().f() also holds, a new view built
     * with black_70 wraps d and the night colour set is used; otherwise the day set is used.
     */
    private void applyTheme(Context context) {

        if (null != d) {
            d.b(0);
        }

        if (null != d && c_2.d().f()) {
            c = new com.scwang.smartrefresh.a.b.a_2(context, context.getResources().getColor(R.color.black_70));
            c.setImageDrawable(d);
            addView(c);
            b(new int[]{R.color.CH_night, R.color.CH_1_night, R.color.CM_night});
        } else {
            b(new int[]{R.color.CH, R.color.CH_1, R.color.CM});
        }
        a(false);
    }
}
