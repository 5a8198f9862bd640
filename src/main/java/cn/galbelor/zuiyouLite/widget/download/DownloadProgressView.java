/*
 * Inflates a small panel with a percentage line and a status line, and switches it between the
 * downloading, completed and failed states. The status text says that a video is downloading, has
 * finished, or has failed.
 */
package cn.galbelor.zuiyouLite.widget.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class DownloadProgressView extends LinearLayout {

    private TextView percentText;
    private TextView infoText;

    public DownloadProgressView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_view, this);
        percentText = (TextView) findViewById(R.id.download_percent);
        infoText = (TextView) findViewById(R.id.download_info);
    }

    public void setProgress(float progress) {
        // Only exactly 1 counts as done; 0.999 still shows 99% as downloading.
        if (progress == 1) {
            showCompleted();
            return;
        }
        percentText.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        // The cast truncates, so 0.257 is shown as 25%.
        String percentString = String.valueOf((int) (progress * 100)) + "%";
        percentText.setText(percentString);
        infoText.setText("视频下载中");
    }

    public void showCompleted() {
        // The percentage is hidden, leaving only the status line for the final states.
        percentText.setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText("视频下载完成");
    }

    public void showFailed() {
        percentText.setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText("视频下载失败");
    }
}
