/*
 * Inflates the first report page and turns taps on its three options into numeric action codes for
 * a single listener. The owner must call setOnPageClickListener first, because until then every
 * click is ignored. ReportDialog reads these codes to decide whether to close or to move on to the
 * reasons page.
 */
package cn.galbelor.zuiyouLite.widget.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;

/**
 * 举报弹框第一页
 */
public class FirstPageView extends LinearLayout implements View.OnClickListener {

    private FirstPageListener listener;

    public FirstPageView(Context context) {
        this(context, null);
    }

    public FirstPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_first_page, this);

        findViewById(R.id.first_page_no_relative).setOnClickListener(this);
        findViewById(R.id.first_page_more_feedback).setOnClickListener(this);
        findViewById(R.id.first_page_no_interest).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing, and no state changes here.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            // Code 1 means not interested, 2 means more feedback and 3 means not relevant.
            // ReportDialog treats 2 as a page switch and the other two as final choices.
            case R.id.first_page_no_interest:
                listener.onPageClick(1);
                break;
            case R.id.first_page_more_feedback:
                listener.onPageClick(2);
                break;
            case R.id.first_page_no_relative:
                listener.onPageClick(3);
                break;
            default:
                break;
        }
    }

    void setOnPageClickListener(FirstPageListener pageListener) {
        listener = pageListener;
    }

    /**
     * 第一页的监听，action=1:不感兴趣;2:更多反馈;3:不相关
     */
    public interface FirstPageListener {
        void onPageClick(int action);
    }
}
