/*
 * Shows the like/dislike bar for a post: two Lottie icons with count texts, plus an expression
 * icon. All of them are drawn from the bound PostDataBean's isLiked value (1 liked, -1 disliked,
 * or an expression state per PostDataBean.isExpressState) and its up and down counts. A tap first
 * passes CertifyChecker's phone-bind check. It then plays the like or dislike animation unless the
 * post is already in that state, sends the change through PostOperator and notifies
 * UpDownClickListener. When the icon animation ends, refreshIcons redraws the static icons from
 * postData. A long press on the like side opens an ExpressionPanel whose pick goes to
 * onExpressionSelected. Long presses on the dislike side go to the listener stored by
 * setOnLongClickListener. postData must be non-null before a tap, because the click handlers
 * dereference it.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.LikeEvent;
import cn.galbelor.zuiyouLite.exception.NotFoundWithNameException;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.galbelor.zuiyouLite.widget.guide.GuideManager;
import cn.galbelor.zuiyouLite.widget.like.LikeHintWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.solvevio.liveeventbus.LiveEventBus;
import com.tencent.bugly.crashreport.CrashReport;

public class PostUpDownView extends LinearLayout implements View.OnLongClickListener
{

    /**
     * Passed to the phone-bind check and to PostOperator's like request.
     */
    private FragmentActivity fragmentActivity;
    private PostDataBean postData;
    /**
     * Sent with every like, dislike and expression report, and compared with the recommend-feed
     * value to choose the like guide.
     */
    private String fromType;
    private String pageSource;
    private UpDownClickListener clickListener;
    private OnLikeOperateListener likeOperateListener;
    private LottieAnimationView hateIcon;
    private TextView hateCountText;
    private LottieAnimationView likeIcon;
    private TextView likeCountText;
    private View hateClickView;
    private View likeClickView;
    private ImageView expressIcon;
    /**
     * Created on the first long press and reused afterwards, so its click listener is attached
     * only once.
     */
    private ExpressionPanel expressionPopup;
    /**
     * Receives long presses from the dislike views only. The overridden setOnLongClickListener
     * stores the listener here instead of on this layout.
     */
    private View.OnLongClickListener longClickListener;

    public PostUpDownView(Context context)
    {
        super(context);
        initView();
    }

    public PostUpDownView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public PostUpDownView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_up_down_o, this);
        findViews();
        bindListeners();
    }

    private void findViews()
    {
        hateIcon = (LottieAnimationView) findViewById(R.id.up_down_icon_down);
        likeIcon = (LottieAnimationView) findViewById(R.id.up_down_icon_up);
        hateCountText = (TextView) findViewById(R.id.up_down_text_down);
        likeCountText = (TextView) findViewById(R.id.up_down_text_up);
        hateClickView = findViewById(R.id.down_click_view);
        likeClickView = findViewById(R.id.up_click_view);
        expressIcon = (ImageView) findViewById(R.id.up_down_express_up);

        hateIcon.useHardwareAcceleration(true);
        likeIcon.useHardwareAcceleration(true);
    }

    private void bindListeners()
    {
        View.OnClickListener likeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The like or dislike runs only when CertifyChecker.checkPhoneBind returns true.
                // The two sides pass different codes to it.
                if (CertifyChecker.checkPhoneBind(fragmentActivity, pageSource, 12)) {
                    onLikeClicked();
                }
            }
        };

        View.OnClickListener hateClick = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (CertifyChecker.checkPhoneBind(fragmentActivity, pageSource, 14)) {
                    onHateClicked();
                }
            }
        };

        likeClickView.setOnClickListener(likeClick);
        likeIcon.setOnClickListener(likeClick);
        likeCountText.setOnClickListener(likeClick);

        hateClickView.setOnClickListener(hateClick);
        hateIcon.setOnClickListener(hateClick);
        hateCountText.setOnClickListener(hateClick);

        // Long presses on the dislike views reach onLongClick below, which forwards them to
        // longClickListener.
        hateClickView.setOnLongClickListener(this);
        hateIcon.setOnLongClickListener(this);
        hateCountText.setOnLongClickListener(this);




        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // Stops ancestors from intercepting the ongoing touch, so the gesture stays with
                // this view while the panel opens.
                requestDisallowInterceptTouchEvent(true);
                // 显示表情面板
                if (expressionPopup == null) {
                    expressionPopup = new ExpressionPanel(getContext());
                    expressionPopup.setExpressionClickListener(new ExpressionPanel.OnExpressionClickListener() {
                        // The pick is reported first, when postData is set, and then applied.
                        @Override
                        public void onExpressionClick(int type, int value)
                        {
                            if (postData != null) {
                                EventReporter.reportLikeAttitude(postData.postId, type, fromType);
                            }
                            onExpressionSelected(type);
                        }
                    });
                }
                // The panel opens anchored to the like icon.
                expressionPopup.showPopup(likeIcon);
                if (likeOperateListener != null) {
                    likeOperateListener.onHate();
                }

                return true;
            }
        };
        likeClickView.setOnLongClickListener(longClick);
        likeIcon.setOnLongClickListener(longClick);
        likeCountText.setOnLongClickListener(longClick);
    }

    private void onLikeClicked()
    {
        // cancel is true whenever isLiked is nonzero, so the request sends 0 for a liked, disliked
        // or expression state and 1 only from the neutral state. For example, isLiked -1 sends 0.
        boolean cancel = false;
        if (postData.isLiked == 1) {
            likeIcon.setImageResource(R.mipmap.icon_post_like);
        } else {
            boolean nightMode = ThemeManager.getInstance().isNightMode();
            // The day or night asset is loaded, then played. If loading yields null, playAnimation
            // still runs on whatever composition the icon already holds.
            LottieComposition.Factory.fromAssetFileName(getContext(), (nightMode ? "anim_post_like_night.json" : "anim_like.json"), new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition)
                {
                    if (composition != null) {
                        likeIcon.setComposition(composition);
                    }
                    likeIcon.playAnimation();
                }
            });
        }

        if (postData.isLiked != 0) cancel = true;
        PostOperator.getInstance().likePost(postData, null, fromType, cancel ? 0 : 1, new PostOperator.ActionCallback() {
            @Override
            public void onResult(boolean success)
            {

            }

            @Override
            public void onRetry()
            {
                // Reads postData again here, so the counts and guide choice follow whatever state
                // PostOperator has left on the bean.
                if (postData == null) return;
                refreshCounts();
                int result = 0;
                // A like in the recommend feed with a topic tries the topic-specific guide, keyed
                // by topic ID. Any other like tries the general guide, and a non-like leaves
                // result at 0.
                if (postData.isLiked == 1 && HolderCreator.PostFromType.FROM_RECOMMEND.fromValue.equals(fromType) && postData.topic != null) {
                    result = GuideManager.getInstance().tryShowCategoryLike(getContext(), String.valueOf(postData.topic.topicID));
                }else if(postData.isLiked == 1){
                    result = GuideManager.getInstance().tryShowGuide(getContext());
                }
                // result 2 notifies likeOperateListener. result 0 on a like shows LikeHintWindow,
                // but only when the context is an Activity.
                if (result == 2 && likeOperateListener != null) {
                    likeOperateListener.onLike();
                }else if (result == 0 && postData.isLiked == 1
                        && getContext() instanceof Activity) {
                    LikeHintWindow hintWindow = new LikeHintWindow();
                    hintWindow.show((Activity) getContext());
                }
            }
        }, fragmentActivity);
        // The listener removes itself once the animation ends, so repeated taps do not stack
        // listeners. It then replaces the animation with the static icons from refreshIcons.
        likeIcon.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                likeIcon.removeAnimatorListener(this);
                likeIcon.cancelAnimation();
                refreshIcons();
            }
        });

        // The expression icon hides at once and the opposite side drops to its plain icon, without
        // waiting for the request.
        if (expressIcon != null) {
            expressIcon.setVisibility(View.GONE);
        }
        hateIcon.setImageResource(R.mipmap.icon_post_hate);
        if (clickListener != null) {
            clickListener.onLike();
        }
    }

    /**
     * Mirrors onLikeClicked: if already disliked, it shows the plain icon; otherwise it plays the
     * dislike animation. dislikePost takes no explicit value, and its onRetry only refreshes the
     * counts.
     */
    private void onHateClicked()
    {
        if (postData.isLiked == -1) {
            hateIcon.setImageResource(R.mipmap.icon_post_hate);
        } else {
            boolean nightMode = ThemeManager.getInstance().isNightMode();
            LottieComposition.Factory.fromAssetFileName(getContext(), nightMode ? "anim_post_hate_night.json" : "anim_dislike.json", new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition)
                {
                    if (composition != null) {
                        hateIcon.setComposition(composition);
                    }
                    hateIcon.playAnimation();
                }
            });
        }

        PostOperator.getInstance().dislikePost(postData, null, fromType, new PostOperator.ActionCallback() {
            @Override
            public void onResult(boolean success)
            {

            }

            @Override
            public void onRetry()
            {
                refreshCounts();
            }
        });
        hateIcon.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                hateIcon.removeAnimatorListener(this);
                hateIcon.cancelAnimation();
                refreshIcons();
            }
        });

        if (expressIcon != null) {
            expressIcon.setVisibility(View.GONE);
        }
        likeIcon.setImageResource(R.mipmap.icon_post_like);
        if (clickListener != null) {
            clickListener.onHate();
        }
    }

    private void onExpressionSelected(int type)
    {
        if (postData == null) return;

        // A post that is not plainly liked sends likePost with the expression type as the value. A
        // plainly liked post (isLiked 1) sends no request. Instead it posts a LikeEvent with the
        // current counts on "event_like_function".
        if (postData.isLiked != 1) {
            PostOperator.getInstance().likePost(postData, null, fromType, type, new PostOperator.ActionCallback() {
                @Override
                public void onResult(boolean success)
                {

                }

                @Override
                public void onRetry()
                {

                }
            }, fragmentActivity);
        } else {
            LiveEventBus.get()
                    .with("event_like_function")
                    .post(new LikeEvent(postData.postId, postData.upCount, postData.downCount, postData.isLiked, 0, 0));
        }
        refreshIcons();
        refreshCounts();
    }

    public void setClickListener(UpDownClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * The like icon is highlighted only for isLiked 1 and the dislike icon only for -1. The
     * expression icon shows only in an expression state, using that state's emoji resource.
     */
    private void refreshIcons()
    {
        if (likeIcon != null) {
            final int likeIconRes = R.mipmap.icon_post_like;
            final int likeIconResChecked = R.mipmap.icon_post_like_hl;
            likeIcon.setImageResource(postData != null && postData.isLiked == 1 ? likeIconResChecked : likeIconRes);
        }
        if (hateIcon != null) {
            final int hateIconRes = R.mipmap.icon_post_hate;
            final int hateIconResChecked = R.mipmap.icon_post_hate_hl;
            hateIcon.setImageResource(postData != null && postData.isLiked == -1 ? hateIconResChecked : hateIconRes);
        }
        if (expressIcon == null) return;
        if (postData != null && PostDataBean.isExpressState(postData.isLiked)) {
            expressIcon.setVisibility(VISIBLE);
            try {
                expressIcon.setImageResource(ExpressionPanel.getEmojiResId(postData.isLiked));
            } catch (Exception e) {
                // Only a missing resource is reported, wrapped with the resource name. Other
                // exceptions, and any failure while reporting, are swallowed, so a bad emoji ID
                // never crashes the bar.
                if (e instanceof Resources.NotFoundException) {
                    try {
                        CrashReport.postCatchedException(NotFoundWithNameException.createException(e, getResources(), ExpressionPanel.getEmojiResId(postData.isLiked)));
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
        } else {
            expressIcon.setVisibility(GONE);
        }
    }

    /**
     * Each count text uses the check color when its side is selected and CT_5 otherwise. It shows
     * the formatted count when the count is above 0, or a fixed label when the count is 0. For
     * example, upCount 0 shows the like label.
     */
    private void refreshCounts()
    {
        if (hateCountText != null) {
            hateCountText.setTextColor(postData != null && postData.isLiked == -1 ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5));
            hateCountText.setTextColor(
                    postData != null && postData.isLiked == -1 ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5)
            );
            hateCountText.setText(String.valueOf(postData != null && postData.downCount > 0 ? DimenUtil.formatCount((long) postData.downCount) : "踩"));
        }
        if (likeCountText != null) {
            likeCountText.setTextColor(postData != null && postData.isLiked == 1 ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5));
            likeCountText.setTextColor(
                    postData != null && postData.isLiked == 1 ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5)
            );
            likeCountText.setText(String.valueOf(postData != null && postData.upCount > 0 ? DimenUtil.formatCount((long) postData.upCount) : "赞"));
        }

        //点赞区域，表情态
        if (likeCountText != null
                && postData != null
                && PostDataBean.isExpressState(postData.isLiked)) {
            likeCountText.setTextColor(ThemeManager.getInstance().isNightMode() ? -8429781 : -678365);
        }
    }

    /**
     * Overrides View's setter. The listener is only invoked through onLongClick from the dislike
     * views, and this layout itself is never registered for long presses.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l)
    {
        this.longClickListener = l;
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Returns false when no listener is set, so the long press is not consumed.
        return this.longClickListener != null && this.longClickListener.onLongClick(v);
    }

    public void setOnLikeOperateListener(OnLikeOperateListener likeOperateListener)
    {
        this.likeOperateListener = likeOperateListener;
    }

    /**
     * onLike fires when the post-like guide returns 2. onHate fires each time the expression panel
     * opens.
     */
    public interface OnLikeOperateListener
    {
        void onLike();

        void onHate();
    }

    /**
     * Notified after every like or dislike tap that passes the phone-bind check, once the request
     * has been sent.
     */
    public interface UpDownClickListener
    {
        void onLike();

        void onHate();
    }


}
