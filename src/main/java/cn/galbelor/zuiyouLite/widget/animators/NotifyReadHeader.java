/*
 * Provides a SmartRefresh header whose whole look comes from one layout inflated into the view
 * during construction. Each constructor chains to the three-argument one, so inflation happens
 * exactly once. No refresh callbacks are overridden, so drag and state handling fall to
 * InternalAbstract's defaults.
 */
package cn.galbelor.zuiyouLite.widget.animators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.galbelor.zuiyouLite.R;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class NotifyReadHeader extends InternalAbstract implements RefreshHeader {

    public NotifyReadHeader(Context context) {
        this(context, null);
    }

    public NotifyReadHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyReadHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_notify_read_header, this);
    }
}
