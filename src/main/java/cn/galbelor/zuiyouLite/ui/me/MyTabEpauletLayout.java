/*
 * A container that shows a row of epaulet badges, padded to at least four slots, and hides itself
 * when there are none.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.member.EpauletPP;
import cn.galbelor.zuiyouLite.ui.user.member.EpauletView;

import java.util.List;

/**
 * 肩章容器
 */
public class MyTabEpauletLayout extends LinearLayout {

    private LinearLayout epauletContainer;

    public MyTabEpauletLayout(Context context) {
        this(context, null);
    }

    public MyTabEpauletLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabEpauletLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_tab_epaulet_layout, this);
        // Badge views go into this inner container rather than into this layout, so removeAllViews
        // on it leaves the inflated frame intact.
        epauletContainer = findViewById(R.id.epaulet_layout_container);
    }

    /**
     * Null or empty input hides the whole view and leaves the old badges in place. Otherwise the
     * container is rebuilt from scratch, one view per item.
     */
    public void setEpauletValue(List<EpauletPP> epaulets) {
        if (epaulets == null || epaulets.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        // 更新肩章
        epauletContainer.removeAllViews();
        for (EpauletPP epaulet : epaulets) {
            EpauletView view = new EpauletView(getContext(), epaulet.imgUrl, epaulet.clickUrl, false);
            epauletContainer.addView(view);
        }
        // Four or more badges need no padding.
        if (epaulets.size() >= 4) {
            return;
        }

        // Adds empty placeholder views until there are four slots. With 2 badges, diff is 1, so i
        // takes the values 1 and 2, adding two placeholders for four in total.
        int diff = epaulets.size() - 1;
        for (int i = diff; i < 3; i++) {
            EpauletView view = new EpauletView(getContext(), false);
            epauletContainer.addView(view);
        }
    }
}
