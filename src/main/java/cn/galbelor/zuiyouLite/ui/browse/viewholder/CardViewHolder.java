/*
 * Shows one post as a card in a recycler list: the post's first image, author avatar, name and
 * time, like count and stamp, text and, when the post has an audio URL, a play button and a wave
 * strip. Each holder owns one voice player, set up in the constructor. bind gives the player the
 * post's audio and wires the report and open-detail clicks. The player's callbacks start or cancel
 * a looping wave animation and show or hide the play button. The animator is built on first use,
 * and its listener keeps the shared animating flag, which decides whether start or cancel may be
 * called.
 */
package cn.galbelor.zuiyouLite.ui.browse.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVoicePlayer;
import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.event.EventCardReport;
import cn.galbelor.zuiyouLite.report.reporter.AudioPlayReporter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import com.solvevio.liveeventbus.LiveEventBus;

public class CardViewHolder extends RecyclerView.ViewHolder{

    @BindView(R.id.simpleDraweeView)
    WebImageView simpleDraweeView;
    @BindView(R.id.avatar)
    WebImageView avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.thumb)
    TextView thumb;
    @BindView(R.id.createTime)
    TextView createTime;
    @BindView(R.id.wave)
    View wave;
    @BindView(R.id.wave_layout)
    LinearLayout waveLayout;
    @BindView(R.id.card_play)
    View cardPlay;
    @BindView(R.id.report)
    View report;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.mainLayout)
    View mainLayout;
    @BindView(R.id.right_stamp)
    View rightStamp;

    /**
     * Created once, on the first onStart or onPause callback, using the wave's width at that
     * moment; later size changes do not rebuild it.
     */
    ObjectAnimator waveAnimator;

    /**
     * Set by bind; togglePlay and playAudio read the audio fields from here.
     */
    PostDataBean post;

    JZVoicePlayer player;

    /**
     * True from the animator's start until it is cancelled or paused; it stops start being called
     * on a running animation and limits cancel to a running one.
     */
    boolean animating;
    Context context;

    public static CardViewHolder create(ViewGroup parent) {
        // Inflated without attaching, because RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_cardstack, parent, false);
        return new CardViewHolder(v);
    }

    public CardViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // Binding must come first, since initAvatar and the click listeners below use the bound
        // views.
        ButterKnife.bind(this, itemView);
        initPlayer();
        initAvatar();
        //点击播放音频
        cardPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });

        // The wave strip is a second tap target for the same toggle as the play button.
        wave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    private void initAvatar() {
        avatar.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    /**
     * A null post returns at once and leaves the previous post's content on the card. Otherwise
     * every view is refreshed, the player gets the new audio, and the click listeners are replaced
     * so they capture this post.
     */
    public void bind(final PostDataBean post) {

        if (post == null) {
            return;
        }
        this.post = post;
        bindImage(post);
        bindMember(post);

        // For example, an upCount of 12 shows as "12人点赞".
        thumb.setText(post.upCount + "人点赞");
        if (PostDataBean.isLikedState(post.isLiked)) {
            showLikedStamp();
        } else {
            hideLikedStamp();
        }

        content.setText(post.content);
        //语音卡片
        if (post.audioBean != null && !TextUtils.isEmpty(post.audioBean.url)) {
            // playAudio re-sets the player only when the post id changes, so rebinding the same
            // post keeps its playback; the wave is moved back to its start offset.
            playAudio(post.postId, post.audioBean.url);
            waveLayout.setVisibility(View.VISIBLE);
            cardPlay.setVisibility(View.VISIBLE);
            wave.setTranslationX(0);
        } else {
            waveLayout.setVisibility(View.GONE);
            cardPlay.setVisibility(View.GONE);
        }
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveEventBus.get().with("card_report").post(new EventCardReport(post));
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown while opening the detail screen is swallowed, so the
                    // click then does nothing.
                    ActivitySlideDetail.open(context, post, post.postId, HolderCreator.PostFromType.FROM_VOICE_BROWSE.fromValue);
                } catch (Exception ignored) {
                }
            }
        });

        // Stops a wave animation still running from the previously bound post; the cancel listener
        // then clears animating.
        if(animating && waveAnimator != null) {
            waveAnimator.cancel();
        }

    }

    /**
     * Clearing the view first keeps a recycled card from showing the previous post's image while
     * the new one loads.
     */
    public void bindImage(PostDataBean post) {
        // Only the first image is shown. An empty list or a null first entry clears the view.
        simpleDraweeView.setImageDrawable(null);
        if (post.images != null && !post.images.isEmpty()) {
            ServerImageBean image = post.images.get(0);
            if (image != null) {
                simpleDraweeView.setImageURI(ImageUrlBuilder.getImageUrl(image.id));
            }
        }
    }

    /**
     * The avatar and nickname are set only when present, so a missing member or empty nickname
     * leaves the recycled card's earlier values.
     */
    private void bindMember(PostDataBean post){
        if(post==null){
            return;
        }
        MemberInfoBean mb = post.member;
        if (mb != null) {
            avatar.setWebImage(ImageUrlBuilder.buildAvatar(mb, false));
            if(!TextUtils.isEmpty(mb.nickName)){
                name.setText(mb.nickName);
            }
        }
        // createTime is in seconds. The long cast comes before the multiply, so 1,600,000,000
        // becomes 1,600,000,000,000 ms without int overflow.
        createTime.setText(DateFormatter.format((long) post.createTime * 1000L));
    }


    /**
     * Creates the player only if it is absent, then installs one callback. onStart and onPause
     * build the animator from the wave's current width, falling back to 1 if the wave is null,
     * start it unless it is already running, and hide the play button. onPlay, onStop and onError
     * show the button and cancel a running animation.
     */
    private void initPlayer() {
        if(player == null) {
            player = new JZVoicePlayer();
        }

        player.setCallback(new JZVoicePlayer.VoiceCallback() {
            @Override
            public void onStart() {
                int width = 1;
                if(wave != null) {
                    width = wave.getWidth();
                }

                initWaveAnimator(width);
                if(!animating) {
                    waveAnimator.start();
                }
                if (cardPlay != null) {
                    cardPlay.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPause() {
                int width = 1;
                if(wave != null) {
                    width = wave.getWidth();
                }
                initWaveAnimator(width);
                if(!animating) {
                    waveAnimator.start();
                }
                if (cardPlay != null) {
                    cardPlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onPlay() {
                if(cardPlay != null) {
                    cardPlay.setVisibility(View.VISIBLE);
                }

                if(waveAnimator != null) {
                    if(animating) {
                        waveAnimator.cancel();
                    }
                }
            }

            @Override
            public void onStop() {
                if(cardPlay != null) {
                    cardPlay.setVisibility(View.VISIBLE);
                }

                if(waveAnimator != null) {
                    if(animating) {
                        waveAnimator.cancel();
                    }
                }
            }

            @Override
            public void onError() {
                if(cardPlay != null) {
                    cardPlay.setVisibility(View.VISIBLE);
                }

                if(waveAnimator != null) {
                    if(animating) {
                        waveAnimator.cancel();
                    }
                }
            }

            @Override
            public void onProgress(long positon, long duration, int allDuration) {

            }
        });
    }

    /**
     * Does nothing unless the bound post has a non-empty audio URL; otherwise it hands the toggle
     * to the player.
     */
    public void togglePlay(){
        if(player != null && post.audioBean != null && !TextUtils.isEmpty(post.audioBean.url)){
           player.togglePlay();
        }
    }

    /**
     * Skips setup when the player already holds this post id, so playback carries over when the
     * same post is rebound. Otherwise it loads the URL and attaches a reporter carrying the post
     * id and audio duration.
     */
    private void playAudio(long id, String audioUrl){
        if(player!=null && player.postId != id){
            player.setUp(audioUrl, id, 0);
            if (post != null && post.audioBean != null) {
                player.setAudioAction(new AudioPlayReporter(new AudioPlayReporter.AudioPlayInfo(post.postId,true,post.audioBean.dur,"post")));
            }
        }
    }

    public void showLikedStamp(){
        if (rightStamp != null) {
            rightStamp.setVisibility(View.VISIBLE);
        }
    }

    private void hideLikedStamp(){
        if (rightStamp != null) {
            rightStamp.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the wave left from 0 to half its width over 1100 ms at constant speed, restarting
     * forever. Integer division rounds the distance, so a width of 601 gives 0 to -300.
     */
    private void initWaveAnimator(int width) {

        if(waveAnimator == null) {
            waveAnimator = ObjectAnimator.ofFloat(wave, "translationX", 0, -width/2).setDuration(1100);
            waveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    animating = true;
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                    animating = false;
                }
            });
            waveAnimator.setInterpolator(new LinearInterpolator());
            waveAnimator.setRepeatMode(ObjectAnimator.RESTART);
            waveAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
    }

}
