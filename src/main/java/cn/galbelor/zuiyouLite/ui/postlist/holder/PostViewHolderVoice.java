/*
 * Binds a voice post and drives a JZVoicePlayer for it. The constructor creates the player and its
 * callbacks, and each callback updates the play button, seek bar and time text only while the
 * player's postId matches this holder's postId. bindContent resets that UI, stores audioUrl and
 * duration, and wires the play button. A tap calls playAudio, which sets up the player for this
 * post, and then toggles play. Dragging the seek bar sets isSeeking so progress updates pause, and
 * letting go seeks to that percent of duration. Media hooks are no-ops, and getMediaView returns
 * null.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import skin.base.res.core.SkinManager;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVoicePlayer;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.report.reporter.AudioPlayReporter;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;

public class PostViewHolderVoice extends PostViewHolder {
    @BindView(R.id.voice_desc)
    TextView voiceDesc;
    @BindView(R.id.post_holder_voice_container)
    LinearLayout voiceContainer;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.voice_play)
    ImageView voice_play;
    @BindView(R.id.duration)
    TextView durationTextView;
    @BindView(R.id.voice_desc_active)
    TextView voiceDescActive;

    @BindView(R.id.location_sign)
    View cityWide;
    @BindView(R.id.location)
    TextView cityWideContent;

    /**
     * Its postId records the post it was last set up for, and every callback and playAudio
     * compares against that.
     */
    JZVoicePlayer audioPlayer;

    String audioUrl;

    long postId;

    /**
     * Total length from audioBean. It is used for the time label and for the seek math, and is 0
     * when there is no audioBean.
     */
    int duration;

    /**
     * True while the user drags the thumb, so onProgress does not pull it back. It is cleared on
     * release and by setSeekBarActive.
     */
    private boolean isSeeking;

    private PostDataBean postData;

    Context context;

    public PostViewHolderVoice(View itemView, Activity activity) {
        super(itemView, activity);
        this.context = activity;

        if (audioPlayer == null) {
            audioPlayer = new JZVoicePlayer();
        }
        audioPlayer.setCallback(new JZVoicePlayer.VoiceCallback() {
            @Override
            public void onStart() {
                // A player reused for another post must not change this holder's views.
                if (audioPlayer.postId != PostViewHolderVoice.this.postId) {
                    return;
                }
                voice_play.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_voice_pause));
                setSeekBarActive(true);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onPlay() {
                if (audioPlayer.postId != PostViewHolderVoice.this.postId) {
                    return;
                }
                voice_play.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_voice_play));
            }

            @Override
            public void onStop() {
                if (audioPlayer.postId != PostViewHolderVoice.this.postId) {
                    return;
                }
                voice_play.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_voice_play));
                seekbar.setProgress(0);
                // The label goes back to zero over the stored total.
                durationTextView.setText(JZUtils.stringForTime(0L) + "/" + JZUtils.stringForTime(duration));
                setSeekBarActive(false);
            }

            @Override
            public void onError() {
            }

            // The callback's own duration parameter hides the field, so the label uses
            // this.duration. percent is applied as seek-bar progress on a 0–100 scale, which
            // matches the seek math below.
            @Override
            public void onProgress(long current, long duration, int percent) {
                //不是拖拽，同步进度到ui上
                if (!isSeeking && audioPlayer.postId == PostViewHolderVoice.this.postId) {
                    seekbar.setProgress(percent);
                    durationTextView.setText(JZUtils.stringForTime(current) + "/" + JZUtils.stringForTime(PostViewHolderVoice.this.duration));
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                int progress = seekBar.getProgress();
                // Example: progress 50 with duration 180000 seeks to 90000.
                long seekDuration = progress * duration / 100;
                audioPlayer.seekTo(seekDuration);
            }
        });

        setSeekBarActive(false);
    }

    /**
     * Both states also clear isSeeking. Active gives an enabled bar with the normal thumb, and
     * inactive gives a disabled bar with the grey thumb.
     */
    public void setSeekBarActive(boolean isActive) {
        isSeeking = false;
        if (isActive) {
            seekbar.setEnabled(true);
            seekbar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.voice_bottom_seek_thumb));
            seekbar.setThumbOffset(0);
        } else {
            seekbar.setEnabled(false);
            seekbar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.voice_bottom_seek_thumb_grey));
            seekbar.setThumbOffset(0);
        }
    }

    @Override
    public void bindImage(PostDataBean bean) {
    }

    /**
     * audioUrl and duration are reset on every bind and only filled in when audioBean is
     * present.
     */
    @Override
    protected void bindContent(PostDataBean bean) {
        this.postData = bean;
        if (bean == null) {
            return;
        }
        // If the player is on another post, the button, progress and bar go back to idle, so a
        // reused holder does not show the old post's state.
        this.postId = bean.postId;
        if (audioPlayer.postId != postId) {
            voice_play.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_voice_play));
            seekbar.setProgress(0);
            setSeekBarActive(false);
        }
        // Reset before the null check on audioBean, so a post without audio keeps neither the
        // earlier URL nor the earlier duration.
        this.audioUrl = "";
        this.duration = 0;
        if(bean.audioBean != null){
            this.audioUrl = bean.audioBean.url;
            this.duration = bean.audioBean.dur;
        }
        durationTextView.setText(JZUtils.stringForTime(0L) + "/" + JZUtils.stringForTime(duration));
        // Set true on every bind inside the slide detail screen; openDetail clears it for the post
        // that is playing.
        if (context instanceof ActivitySlideDetail) {
            JZVideoPlayerManager.playerInDetail = true;
        }
        // A tap calls playAudio, then audioPlayer.togglePlay().
        voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
                audioPlayer.togglePlay();
            }
        });

        // c_type 102 shows the active description, with a fixed label when content is empty; other
        // types show voiceDesc.
        if (bean.c_type == 102) {
            voiceDescActive.setVisibility(View.VISIBLE);
            voiceDesc.setVisibility(View.GONE);
            voiceDescActive.setText(TextUtils.isEmpty(bean.content) ? "[语音]" : bean.content);
        } else {
            voiceDescActive.setVisibility(View.GONE);
            voiceDesc.setVisibility(View.VISIBLE);
            voiceDesc.setText(bean.content);
        }

        // Same location rule as the video holder: shown only without a showable postExpressBean,
        // as province and city joined by " • " when both exist.
        cityWide.setVisibility(View.GONE);
        boolean has = bean.postExpressBean != null && bean.postExpressBean.canShow(fromType.fromValue);
        if (!has && bean.locationCityWideBean != null) {
            StringBuilder sb = new StringBuilder();
            if (bean.locationCityWideBean != null && bean.locationCityWideBean.province != null) {
                sb.append(bean.locationCityWideBean.province);
            }
            if (bean.locationCityWideBean != null && bean.locationCityWideBean.city != null) {
                if (bean.locationCityWideBean.province != null) {
                    sb.append(" • ");
                }
                sb.append(bean.locationCityWideBean.city);
            }
            String cwStr = sb.toString();
            if (!"".equals(cwStr)) {
                cityWide.setVisibility(View.VISIBLE);
                cityWideContent.setText(cwStr);
            }
        }
    }

    /**
     * Returns when audioPlayer.postId already equals this postId, so a repeat tap does not restart the
     * audio. The reporter is attached only when audioBean is present.
     */
    public void playAudio() {
        if(audioPlayer == null || postData == null){
            return;
        }

        if(audioPlayer.postId == postId){
            //相同的Id 不需要再次播放.
            return;
        }

        // A new AudioPlayReporter is made on each setup, and only when audioBean exists.
        audioPlayer.setUp(audioUrl, postData.postId, getAdapterPosition());
        if (postData != null && postData.audioBean != null) {
            AudioPlayReporter.AudioPlayInfo info = new AudioPlayReporter.AudioPlayInfo(postData.postId, false, postData.audioBean.dur, "post");
            AudioPlayReporter audioPlayReporter = new AudioPlayReporter(info);
            audioPlayer.setAudioAction(audioPlayReporter);
        }
    }

    /**
     * Clears JZVideoPlayerManager.playerInDetail when JZVideoPlayerManager.getCurrentVoicePlayer() holds this post's id.
     */
    @Override
    protected void openDetail(PostDataBean bean) {
        if (bean != null && JZVideoPlayerManager.getCurrentVoicePlayer() != null && bean.postId == JZVideoPlayerManager.getCurrentVoicePlayer().postId) {
            JZVideoPlayerManager.playerInDetail = false;
        }
        super.openDetail(bean);
    }

    /**
     * Voice posts ignore autoplay load and stop requests.
     */
    @Override
    public void loadMedia(PostDataBean bean, boolean click) {

    }

    @Override
    public void stopMedia(PostDataBean bean) {

    }

    /**
     * No media view, so callers get null for voice posts.
     */
    @Override
    public View getMediaView() {
        return null;
    }
}
