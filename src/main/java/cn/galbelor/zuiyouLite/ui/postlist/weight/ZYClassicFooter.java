/*
 * Extends the refresh library's classic footer. On finish it reports 0 to the refresh layout,
 * whatever the parent class returned. On every state change it sets the background again from the
 * current skin color.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.util.AttributeSet;

import cn.galbelor.zuiyouLite.R;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class ZYClassicFooter extends ClassicsFooter {

    public static String footerText = "没有更多内容了";

    public ZYClassicFooter(Context context) {
        super(context);
    }

    public ZYClassicFooter(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ZYClassicFooter(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        super.onFinish(layout, success);
        return 0;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        // The color is read from the skin manager each time, so the footer follows a skin change
        // at its next state change.
        setBackgroundColor(skin.base.res.core.SkinManager.getInstance().getColor(R.color.zy_lite_refresh_header_bg));
    }

}
