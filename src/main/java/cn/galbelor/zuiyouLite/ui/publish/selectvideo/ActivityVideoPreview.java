/*
 * Full-screen, looping playback of a picked video with a close button. It is started with plain
 * startActivity, so it returns nothing to the caller. Unlike the cut screen, it passes the
 * duration to the player, so the bottom bar with the total time is shown. Playback is stopped on
 * pause, restarted on resume and the views are unbound on destroy.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;

import com.zhihu.matisse.ResultItem;

public class ActivityVideoPreview extends AppCompatActivity {
    private static final String KEY_RESULT_ITEM = "key_result_item";

    private Unbinder unbinder;

    @BindView(R.id.video_preview_player)
    JZVideoPlayerLite playerLite;
    @BindView(R.id.video_preview_close)
    View close;

    public static void open(Context context, ResultItem resultItem) {
        Intent intent = new Intent(context, ActivityVideoPreview.class);
        intent.putExtra(KEY_RESULT_ITEM, resultItem);
        // No result is expected, unlike ActivityVideoCut.open.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unbinder = ButterKnife.bind(this);
        initActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerLite != null) {
            playerLite.startVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared JZ player whenever the screen leaves the foreground while playing.
        if (JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }


    private void initActivity() {
        // The item must have been put in by open. The player setup uses its path and duration.
        ResultItem resultItem = getIntent().getParcelableExtra(KEY_RESULT_ITEM);
        JZMediaManager.setLooping(true);
        // Passing the duration makes setDuration show the bottom bar with the total time.
        playerLite.setVideoInfo(resultItem.path, resultItem.duration);
        playerLite.startVideo();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
