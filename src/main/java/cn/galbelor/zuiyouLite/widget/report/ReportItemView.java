/*
 * One tappable row that shows a label and, on tap, reports the row's tag to a single listener.
 */
package cn.galbelor.zuiyouLite.widget.report;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

/**
 * 举报类型选择项
 */
public class ReportItemView extends LinearLayout {

    private String reasonText;
    private ReportListener listener;

    public ReportItemView(Context context, String text) {
        super(context);
        reasonText = text;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_report_item_view, this);
        TextView textView = findViewById(R.id.report_item_text);
        textView.setText(reasonText);

        findViewById(R.id.report_item_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the tag, which SecondPageView sets to the map key. The cast requires
                    // a String tag, and an unset tag passes null.
                    listener.onReasonSelected((String) getTag());
                }
            }
        });
    }

    /**
     * Clicks made before this is set are ignored.
     */
    void setOnItemClickListener(ReportListener itemClickListener) {
        listener = itemClickListener;
    }
}
