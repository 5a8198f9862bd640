package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.util.AttributeSet;

import cn.galbelor.zuiyouLite.R;

import com.scwang.smartrefresh.layout.a.i;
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
    public int a(i layout, boolean success) {
        super.a(layout, success);
        return 0;
    }

    @Override
    public void a(i refreshLayout, RefreshState oldState, RefreshState newState) {
        super.a(refreshLayout, oldState, newState);
        // The background is set again on every state change from
        // R.color.zy_lite_refresh_header_bg.
        setBackgroundColor(b.a.d.a.a_2.a().a(R.color.zy_lite_refresh_header_bg));
    }

}
