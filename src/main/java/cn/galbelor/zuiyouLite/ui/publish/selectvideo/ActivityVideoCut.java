/*
 * Screen where the user trims a picked video to a clip of at most 30 seconds before publishing.
 * Playback runs through the shared JZ media manager. A VideoThumbLoader reports the duration and
 * then fills a horizontal strip of thumbnails. The clip start is the sum of two values: the handle
 * offset from CutVideoSlideView and an extra offset taken from how far the strip is scrolled.
 * Either change seeks playback to the new start. Tapping next runs an FFmpeg cut on an IO thread
 * and returns the output file path to the caller through the activity result.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.publish.edit.CutVideoSlideView;
import cn.galbelor.zuiyouLite.ui.publish.edit.VideoThumbLoader;
import cn.galbelor.zuiyouLite.widget.LoadingDialog;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.FFmpegMainCaller;

/**
 * 视频裁剪activity
 */
public class ActivityVideoCut extends BaseActivity implements View.OnClickListener, CutVideoSlideView.OnSlideListener {
    /**
     * Extra key under which the trimmed file path is put in the result intent.
     */
    public static final String KEY_VIDEO_OUTPUT_PATH = "key_video_output_path";
    /**
     * Request code that open passes to startActivityForResult; the caller matches it when the
     * result arrives.
     */
    public static final int REQUEST_CODE_CUTE_VIDEO = 0x01;
    private static final String KEY_RESULT_ITEM = "key_result_item";
    private static final int MSG_PLAY_MONITOR = 0x01;
    /**
     * Caps the default selection length and gates the scroll-offset handling, which only runs for
     * longer videos.
     */
    private static final int MAX_MILL_SECOND = 30 * 1000;//最大裁剪时间(ms)
    /**
     * Each thumbnail cell covers 6000 ms of video; this same value converts strip scroll pixels
     * into milliseconds.
     */
    private static final int s_step_second = 3000 * 2;// 缩略图间隔时间


    @BindView(R.id.video_cut_player)
    JZVideoPlayerLite playerView;
    @BindView(R.id.video_cut_time)
    TextView cutTime;
    @BindView(R.id.video_cut_back)
    View back;
    @BindView(R.id.video_cut_next)
    View next;
    @BindView(R.id.thumbRecyclerView)
    RecyclerView thumbRecyclerView;
    @BindView(R.id.video_slide)
    CutVideoSlideView cutVideoSlideView;//该view 管理着视频播放的开始结束位置和播放长度

    private Unbinder unbinder;
    private ResultItem resultItem;


    ////////////////////////////////////////////////////////
    // 播放时间 与 选取片段管理
    ////////////////////////////////////////////////////////
    private int mStartTime;
    /**
     * Start offset in ms reported by the slide view in onMoveEnd.
     */
    private int mStartOffset;
    private int mStartOffsetByScroll;//指的是从左侧滑动到最左侧后继续向左滑动的偏移 毫秒
    /**
     * Selected clip length in ms; cutVideo passes it to FFmpeg and the progress callback divides
     * by it.
     */
    private int mPlayDuration;

    private String mVideoOutputPath;

    private VideoThumbLoader mVideoThumbLoader;
    private ThumbAdapter mThumbAdapter;
    private Bitmap mThumbHolderBitmap;
    /**
     * With no sizeOf override, LruCache counts entries, so at most 10 thumbnails stay cached,
     * keyed by their boxed key time.
     */
    private LruCache mThumbLruCache = new LruCache(10);
    private LoadingDialog mCutProgressView;//裁剪progress

    private long mLastPlayTime;
    private boolean mResumed;
    private float mLastWHRatio;

    private int mVideoWidth;
    private int mVideoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unbinder = ButterKnife.bind(this);
        // A random UUID gives each visit to this screen its own output file under the download
        // path.
        mVideoOutputPath = CacheConfig.getCacheSettings().getDownloadPath() + UUID.randomUUID().toString() + ".mp4";

        initActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all JZ playback when the screen leaves the foreground; onResume starts it again.
        if (playerView != null && JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.startVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // The loader is released here and the placeholder bitmap is recycled, because initActivity
        // created both.
        if (mVideoThumbLoader != null) {
            mVideoThumbLoader.release();
        }
        mThumbHolderBitmap.recycle();
        mThumbHolderBitmap = null;
    }


    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    /**
     * Launches for a result so the caller receives KEY_VIDEO_OUTPUT_PATH once the cut succeeds.
     */
    public static void open(Activity activity, ResultItem resultItem) {
        Intent intent = new Intent(activity, ActivityVideoCut.class);
        intent.putExtra(KEY_RESULT_ITEM, resultItem);
        activity.startActivityForResult(intent, REQUEST_CODE_CUTE_VIDEO);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_cut_back:
                finish();
                break;
            case R.id.video_cut_next:
                clickNext();
                break;
            default:
                break;
        }
    }

    /**
     * initPlayerView must run before the thumb loader is built, because it is what reads
     * resultItem from the intent.
     */
    private void initActivity() {
        initBasicView();
        initPlayerView();//播放器部分

        // Placeholder image shown in each thumb cell while its real frame is still loading.
        mThumbHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_video_edit_load);

        //加载视频缩略图
        mVideoThumbLoader = new VideoThumbLoader(resultItem.path);
        mVideoThumbLoader.setOnPreparedListener(new VideoThumbLoader.OnPreparedListener() {
            @Override
            public void onPrepared(VideoThumbLoader videoThumbLoader) {
                // A non-positive duration aborts setup, so mThumbLoadPrepared stays false and the
                // next button does nothing.
                int duration = mVideoThumbLoader.getDuration();
                if (duration <= 0) {
                    ToastUtil.show("缩略图获取失败");
                    return;
                }
                //初始化CutVideo的位置
                cutVideoSlideView.setOnMoveEndListener(ActivityVideoCut.this);
                cutVideoSlideView.setInitStateBy(duration);
                // For example, a 45000 ms video starts with a 30000 ms selection, and a 12000 ms
                // video starts with all 12000 ms.
                mPlayDuration = (duration < MAX_MILL_SECOND) ? duration : MAX_MILL_SECOND;//预设的播放时长 不能超过MAX_MILL_SECOND
                // Gate that clickNext checks; it is only set after a valid duration arrives.
                mThumbLoadPrepared = true;
                initThumbRecyclerView(duration);
            }

        });
        mCutProgressView = LoadingDialog.create(this, "正在裁剪");

    }

    private void initBasicView() {
        back.setOnClickListener(this);
        next.setOnClickListener(this);

        cutVideoSlideView.setOnDurationChangeListener(new CutVideoSlideView.OnDurationChangeListener() {
            @Override
            public void onDurationChange(int ms) {
                if (cutTime == null)
                    return;
                // The label is built from the raw value the slide view passes in.
                String cutTimeStr = "已选择" + ms + "秒";
                cutTime.setText(cutTimeStr);
            }
        });
    }

    private void initPlayerView() {
        // The picked item is read here, and every later use of resultItem depends on this line.
        resultItem = getIntent().getParcelableExtra(KEY_RESULT_ITEM);
        // Loops playback so the preview keeps repeating while the user adjusts the selection.
        JZMediaManager.setLooping(true);
        playerView.setVideoPath(resultItem.path);
        playerView.startVideo();
    }

    private void initThumbRecyclerView(int duration) {

        final ArrayList<KeyTimeWrapper> keyTimes = new ArrayList<>();


        // One full-width cell per whole 6000 ms step. For 20000 ms this gives cells at 0, 6000 and
        // 12000.
        int keyFrameCount = duration / s_step_second;

        for (int i = 0; i < keyFrameCount; i++) {
            keyTimes.add(new KeyTimeWrapper(i * s_step_second, 1));
        }

        // The remainder becomes one narrower cell. For 20000 ms that is 2000 ms, so a cell at
        // 18000 with width ratio 0.333. A 4000 ms video gets only a single cell at 0 with ratio
        // 0.667.
        int mod = duration % s_step_second;
        if (mod > 0) {
            int timestamp = keyFrameCount == 0 ? 0 : keyFrameCount * s_step_second;
            keyTimes.add(new KeyTimeWrapper(timestamp, 1f * mod / s_step_second));
        }

        thumbRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mThumbAdapter = new ThumbAdapter(keyTimes);
        mThumbAdapter.bindToRecyclerView(thumbRecyclerView);
        mThumbAdapter.setUpFetchEnable(false);
        mThumbAdapter.setEnableLoadMore(false);
        thumbRecyclerView.setAdapter(mThumbAdapter);

        thumbRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The start time is only recomputed once scrolling stops, not on every onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // Shorter videos fit under the slide view, so scrolling the strip never
                    // changes the start.
                    if (resultItem.duration > MAX_MILL_SECOND) {
                        RecyclerView.LayoutManager layoutManager = thumbRecyclerView.getLayoutManager();
                        // Child 0 is the leftmost laid-out cell; its adapter position gives its
                        // key time.
                        View firstCompleteViewHolder = layoutManager.getChildAt(0);

                        int position = layoutManager.getPosition(firstCompleteViewHolder);

                        KeyTimeWrapper wrapper = keyTimes.get(position);

                        int firstCompleteViewPosition = firstCompleteViewHolder.getLeft();
                        int startOffsetByScroll = wrapper.keyTime;

                        // Pixels between that cell's left edge and a 29 dp inset, which serves as
                        // the slide view's left reference.
                        int disPlacement = 0 - firstCompleteViewPosition + DimenUtil.dpToPx(29.0F);

                        // Converts pixels to ms at 6000 ms per thumb width. For example, a key
                        // time of 12000, left -50 px, an 87 px inset and 150 px thumbs give 12000
                        // + 137*6000/150 = 17480.
                        mStartOffsetByScroll = (int) (startOffsetByScroll + disPlacement * s_step_second / cutVideoSlideView.getPerThumbWidth());

                        // Combined with the handle offset so that scrolling and dragging each keep
                        // the other's contribution.
                        mStartTime = mStartOffsetByScroll + mStartOffset;

                        seekVideo();

                    }

                }
            }
        });
    }


    /**
     * 选择的时间段改变
     */
    @Override
    public void onMoveEnd(int offset, int duration) {
        // Called when a handle drag finishes. The start is rebuilt from the new handle offset plus
        // the current scroll offset.
        mStartOffset = offset;
        mStartTime = mStartOffset + mStartOffsetByScroll;
        mPlayDuration = duration;

        seekVideo();

        if (playerView != null) {
            // Tells the player where the selection ends so that it loops back to mStartTime there.
            playerView.refreshPlayInfo(mStartTime, mStartTime + duration);
        }
    }

    @Override
    public void onTouchDown() {
        // Playback pauses while a handle is held; seekVideo in onMoveEnd resumes it.
        JZMediaManager.pause();
    }

    /**
     * Starts playback before seeking, so that resuming after a paused drag also lands on the new
     * start.
     */
    private void seekVideo() {
        if (playerView != null) {
            JZMediaManager.start();
            JZMediaManager.seekTo(mStartTime);
        }
    }


    class ThumbAdapter extends BaseQuickAdapter<KeyTimeWrapper, ThumbAdapter.ThumbViewHolder> {

        public ThumbAdapter(List<KeyTimeWrapper> data) {
            super(R.layout.view_video_cut_thumb, data);
        }

        @Override
        protected void convert(ThumbViewHolder helper, KeyTimeWrapper item) {
            helper.setData(item);
        }

        class ThumbViewHolder extends BaseViewHolder {
            private WebImageView thumbImageView;
            private int mKeyTime = -1;
            private VideoThumbLoader.ThumbTask mTask;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumbImageView = (WebImageView) itemView.findViewById(R.id.thumbImageView);
            }

            /**
             * Holders are recycled, so the previous binding is kept in mKeyTime (-1 means never
             * bound).
             */
            public void setData(final KeyTimeWrapper keyTimeWrapper) {
                //初始化image
                if (-1 != mKeyTime) {
                    // When the holder is reused for a different time, its pending load is
                    // cancelled. Otherwise a late callback could paint the old frame into this
                    // cell.
                    if (keyTimeWrapper.keyTime != mKeyTime) {
                        if (mTask != null)
                            mTask.cancel();
                        thumbImageView.setImageBitmap(mThumbHolderBitmap);
                    }
                }

                mKeyTime = keyTimeWrapper.keyTime;
                // A cache hit sizes the cell from the bitmap's own width instead of from the
                // ratio.
                if (null != mThumbLruCache.get(mKeyTime)) {
                    Bitmap bitmap = (Bitmap) mThumbLruCache.get(mKeyTime);
                    thumbImageView.setImageBitmap(bitmap);
                    thumbImageView.setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    // Narrower cells for the remainder: a ratio of 0.333 at a 150 px thumb width
                    // gives 49 px.
                    int width = (int) (keyTimeWrapper.thumbWidthRatio * cutVideoSlideView.getPerThumbWidth());
                    thumbImageView.setImageBitmap(mThumbHolderBitmap);
                    mTask = mVideoThumbLoader.loadThumb(mKeyTime, width, new VideoThumbLoader.OnThumbLoadedListener() {
                        @Override
                        public void onLoaded(int startTime, Bitmap bitmap, Bitmap hashCode) {
                            if (bitmap != null) {
                                // Only non-null frames are cached. The image is still set either
                                // way, so a failed load clears the placeholder.
                                mThumbLruCache.put(keyTimeWrapper.keyTime, bitmap);
                            }
                            thumbImageView.setImageBitmap(bitmap);
                        }
                    });
                    thumbImageView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

    /**
     * One thumbnail cell: its start time in ms and its width as a fraction of a full thumb.
     */
    class KeyTimeWrapper {
        int keyTime;//时间
        float thumbWidthRatio;//宽度占thumb的比值

        public KeyTimeWrapper(int keyTime, float thumbWidthRatio) {
            this.keyTime = keyTime;
            this.thumbWidthRatio = thumbWidthRatio;
        }

    }

    private boolean mThumbLoadPrepared = false;

    /**
     * Ignored until the thumb loader has reported a valid duration, since the selection values
     * come from that setup.
     */
    private void clickNext() {
        if (!mThumbLoadPrepared) {
            return;
        }
        mCutProgressView.show();
        if (JZMediaManager.isPlaying()) {
            JZMediaManager.pause();
        }

        // The FFmpeg cut blocks, so it runs on an IO thread; the results are handled on the main
        // thread.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onStart();
                cutVideo();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        mCutProgressView.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra(KEY_VIDEO_OUTPUT_PATH, mVideoOutputPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCutProgressView.dismiss();
                        ToastUtil.show("裁剪失败");
                        if (!JZMediaManager.isPlaying()) {
                            JZMediaManager.start();
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });

    }

    /**
     * Cuts mPlayDuration of video starting at mStartTime into mVideoOutputPath. When no size
     * string is built, it passes null for the size.
     */
    private void cutVideo() {
        if (resultItem == null || TextUtils.isEmpty(resultItem.path)) {
            return;
        }
        FFmpegMainCaller ffMpegManager = new FFmpegMainCaller();
        ffMpegManager.setFFMpegCallback(new FFmpegMainCaller.FFMpegCallback() {

            @Override
            public void onFrame(final int time) {
                ActivityVideoCut.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is a percentage of the clip length, capped at 99. For example,
                        // 15000 of 30000 gives 50.
                        int progress = time * 100 / mPlayDuration;
                        if (progress >= 100) {
                            progress = 99;
                        }
                        mCutProgressView.setProgress(progress);
                    }
                });
            }

        });
        // 缩放到短边540，宽高取偶数
        String size = null;
        // Landscape: the height is set to 540 and the width is scaled and made even. For example,
        // 1920x1080 gives "960x540".
        if (mVideoWidth > mVideoHeight) {
            if (mVideoHeight > 540) {
                int width = (int) (mVideoWidth * 540f / mVideoHeight);
                size = (width % 2 == 0 ? width : width - 1) + "x" + 540;
            }
        } else {
            if (mVideoWidth > 540) {
                // Portrait or square: the width is set to 540 and the height is scaled and made
                // even. For example, 720x1280 gives "540x960".
                float height = 540 * mVideoHeight / mVideoWidth;
                size = 540 + "x" + ((int) height % 2 == 0 ? (int) height : (int) height - 1);
            }
        }
        ffMpegManager.cutVideo(resultItem.path, mStartTime, mPlayDuration, 0, size, mVideoOutputPath);
    }

}
