/*
 * Builds the reasons page: a back control plus one ReportItemView per map entry, placed in a
 * container. Item taps come back through onReasonSelected and, like the back tap, are forwarded to
 * the single page listener set by the owner.
 */
package cn.galbelor.zuiyouLite.widget.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;

import java.util.Map;

/**
 * 举报弹框第二页，展示举报类型
 */
public class SecondPageView extends LinearLayout implements ReportListener{

    private LinearLayout itemContainer;
    private SecondPageListener listener;

    public SecondPageView(Context context) {
        this(context, null);
    }

    public SecondPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_second_page, this);

        itemContainer = findViewById(R.id.second_page_item_container);
        findViewById(R.id.second_page_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    @Override
    public void onReasonSelected(String type) {
        if (listener == null) {
            return;
        }
        listener.onReasonSelected(type);
    }

    void setReasonList(Map<String, String> reasonList) {
        // A null container or a null or empty map leaves the page with no items.
        if (itemContainer == null || reasonList == null || reasonList.isEmpty()) {
            return;
        }
        // Rows follow the map's key iteration order, and each call appends rows to any already
        // present. For a map of "a" to "Spam", the row shows "Spam" and reports "a".
        for (String key : reasonList.keySet()) {
            ReportItemView itemView = new ReportItemView(getContext(), reasonList.get(key));
            itemView.setTag(key);
            itemView.setOnItemClickListener(this);
            itemContainer.addView(itemView);
        }
    }


    void setOnPageClickListener(SecondPageListener pageListener) {
        listener = pageListener;
    }

    public interface SecondPageListener {
        void onBack();

        void onReasonSelected(String type);
    }
}
