/*
 * Implements a comment input bar that moves between a collapsed action row (collect, like, share,
 * edit), a keyboard input mode and a voice panel, tracked by the integer currentState. A
 * PublishState object holds the draft (text, selected media, audio, reply target, like and collect
 * flags). The text watcher, the media adapter and the voice panel callbacks write into it, and
 * setState redraws the views from it. User actions leave this view only through
 * OnPublisherClickListener, either as numbered onStateChanged codes or as onSend with the draft
 * contents. The IPublisher lifecycle methods save the state on pause, reapply it on resume, and
 * collapse and clear everything on destroy.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;
import theme.core.widget.helper.SkinViewHelper;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.slide.LoadingFlag;
import cn.galbelor.zuiyouLite.widget.kpswitch.util.KPSwitchHelper;
import cn.galbelor.zuiyouLite.widget.kpswitch.util.KPSwitchListeners;
import cn.galbelor.zuiyouLite.widget.kpswitch.widget.KPSwitchPanelFrameLayout;
import cn.galbelor.zuiyouLite.widget.listener.FrameListenerCallback;
import cn.galbelor.zuiyouLite.widget.listener.FrameListenerLayout;

import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.entity.Item;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class CommentPublisher extends LinearLayout implements View.OnClickListener, IPublisher {

    /**
     * Static, so every instance shares it; setState writes it on each call before any early
     * return, true only when the requested action is 0.
     */
    public static boolean isNormalState = true;

    private View topLayout;
    private RecyclerView mediaList;
    private View voiceLayout;
    private View iconLayout;
    private View bottomLayout;
    private EditText editText;

    private TextView sendText;
    private ImageView voiceIcon;
    private ImageView videoIcon;
    private ImageView imageIcon;
    private ImageView collectIcon;
    private ImageView likeIcon;

    private KPSwitchPanelFrameLayout panelRoot;
    private PanelVoiceRecord voiceRecord;
    private ImageSelectAdapter mediaAdapter;

    private TouchListenerView clickView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Written only by setState and initState; onPause copies it into publishData.status so that
     * onResume can reapply it.
     */
    private int currentState;
    /**
     * Draft holder built with this publisher as its owner; most methods below do nothing when it
     * is null.
     */
    private PublishState publishData;
    private OnPublisherClickListener clickListener;

    public CommentPublisher(Context context) {
        this(context, null);
    }

    public CommentPublisher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPublisher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        SkinViewHelper.setCursorDrawable(R.drawable.text_cursor_drawable_red);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_publisher_n, this);
        // Runs first because it binds editText, topLayout, clickView and mediaList, which the
        // later steps and setState use.
        initMediaAndListeners();
        initIconViews();
        initBottomViews();
        initPanelViews();
        // Runs after every view is bound; its setState(0) takes the early exit because
        // currentState is already 0, so it only sets isNormalState and reaches no listener, since
        // none is set yet.
        initState();

        // 使用皮肤控制图标颜色
        tintIcons();
    }

    /**
     * Called only from initViews, so the icons keep the skin colours in effect at construction;
     * the icon fields it uses must already be bound.
     */
    private void tintIcons() {
        ((ImageView) findViewById(R.id.view_voice)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        ((ImageView) findViewById(R.id.publisher_voice_delete)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        ((ImageView) findViewById(R.id.publisher_bottom_share)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        voiceIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        videoIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        imageIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        likeIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        collectIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

        tintCompoundDrawables((TextView) findViewById(R.id.publisher_bottom_text), new int[]{
                R.color.layer_cover_skin_model_icon
        });
    }

    /**
     * Tints a TextView's compound drawables in left, top, right, bottom order, one colour resource
     * per slot; arrays with 0 or more than 4 entries are ignored and a 0 entry leaves its slot
     * untouched. For example {c} tints only the left drawable. Bounds are set to each drawable's
     * minimum size because setCompoundDrawables needs drawables with bounds already set.
     */
    private void tintCompoundDrawables(TextView tv, int[] colors) {
        if (tv == null) return;

        int length = colors.length;
        if (length <= 0 || length > 4) {
            return;
        }
        Drawable[] icons = tv.getCompoundDrawables();
        for (int i = 0; i < length; ++i) {
            if (colors[i] != 0 && icons[i] != null) {
                icons[i].setColorFilter(SkinManager.getInstance().getColor(colors[i]), PorterDuff.Mode.SRC_ATOP);
                icons[i].setBounds(0, 0, icons[i].getMinimumWidth(), icons[i].getMinimumHeight());
            }
        }
        // Re-applies all four slots so the tinted drawables and their new bounds take effect.
        tv.setCompoundDrawables(icons[0], icons[1], icons[2], icons[3]);
    }

    private void initMediaAndListeners() {
        mediaAdapter = new ImageSelectAdapter(getContext());
        mediaAdapter.setItemListener(new ImageSelectAdapter.ItemListener() {
            @Override
            public void onItemClick(ResultItem item) {
                if (item == null || clickListener == null) {
                    return;
                }

                // Wrapped in a matisse Item only so its isImage() check can classify the media
                // type; the zeroed long fields are not read here.
                Item temp = new Item(item.id, item.mimeType, item.path, 0L, item.width, item.height, 0L, 0L);
                if (temp.isImage()) {
                    // An image click opens the full image list at the clicked id; any other media
                    // (video) click is reported through onVideoClick.
                    if (publishData != null && publishData.images != null && !publishData.images.isEmpty()) {
                        clickListener.onImageClick(publishData.images, item.id);
                    }
                } else {
                    clickListener.onVideoClick(item);
                }

            }

            @Override
            public void onItemRemoved(ResultItem item) {
                if (publishData != null) {
                    publishData.removeImage(item);
                }
            }
        });

        mediaList = (RecyclerView) findViewById(R.id.publisher_select_media_list);
        mediaList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mediaList.setAdapter(mediaAdapter);
        mediaList.setItemAnimator(null);

        voiceLayout = findViewById(R.id.publisher_voice_layout);
        editText = (EditText) findViewById(R.id.publisher_edit);
        topLayout = findViewById(R.id.publisher_top_layout);

        clickView = (TouchListenerView) findViewById(R.id.publisher_click_view);
        clickView.setOnPressListener(new TouchListenerView.OnPressListener() {
            @Override
            public void onPress() {
                // Touching the cover view collapses the bar to state 0.
                setState(0);
            }

            @Override
            public void onRelease() {

            }
        });

        findViewById(R.id.publisher_voice_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws the recording away, then leaves voice mode through switchInputMode(1).
                if (voiceRecord != null) {
                    voiceRecord.discard();
                }
                switchInputMode(1);
            }
        });
        voiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the panel, enters voice mode (state 23 when the draft has audio) and plays
                // the recording back.
                KPSwitchHelper.showPanel(panelRoot);
                switchInputMode(0);
                if (voiceRecord != null) {
                    voiceRecord.startPlayback();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // States of 20 and above ignore text changes, so restoreDraft's setText in state
                // 23 and the clearing in onDiscarded do not write back into the draft. In the
                // other states the watcher copies the text into the draft and refreshes the send
                // button's colour and enabled flag.
                if (currentState >= 20) {
                    return;
                }

                if (publishData != null) {
                    publishData.setText(String.valueOf(s));
                    boolean isEmpty = publishData != null && publishData.isEmpty();
                    sendText.setTextColor(!isEmpty ? SkinManager.getInstance().getColor(R.color.text_publish_enable) : SkinManager.getInstance().getColor(R.color.text_publish_normal));
                    sendText.setEnabled(!isEmpty);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        FrameListenerLayout topLayoutListener = (FrameListenerLayout) findViewById(R.id.publisher_top_listener);
        topLayoutListener.setOnPressListener(new FrameListenerCallback() {
            @Override
            public boolean onPress() {
                // State 22 returns true with no switch; collapsed and voice states switch to
                // keyboard mode, keyboard states 10 to 19 are left alone, and all these other
                // cases return false.
                if (currentState == 22) {
                    return true;
                } else if (currentState >= 20 || currentState < 10) {
                    switchInputMode(1);
                }
                return false;
            }
        });
    }

    private void initIconViews() {
        iconLayout = findViewById(R.id.publisher_icon_layout);
        voiceIcon = (ImageView) findViewById(R.id.publisher_icon_voice);
        videoIcon = (ImageView) findViewById(R.id.publisher_icon_video);
        imageIcon = (ImageView) findViewById(R.id.publisher_icon_image);
        sendText = (TextView) findViewById(R.id.publisher_icon_send);

        videoIcon.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        sendText.setOnClickListener(this);
    }

    private void initBottomViews() {
        collectIcon = (ImageView) findViewById(R.id.publisher_bottom_collect);
        likeIcon = (ImageView) findViewById(R.id.publisher_bottom_like);
        bottomLayout = findViewById(R.id.publisher_bottom_layout);

        findViewById(R.id.publisher_bottom_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the reply target to draft id 0 with no name, which also discards any
                // recording when the current draft id is not 0.
                setReplyTarget(null, 0L);
            }
        });
        findViewById(R.id.publisher_bottom_share).setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        likeIcon.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null) {
                    // Returning true consumes the long press, so no click on the like icon follows
                    // it.
                    clickListener.onStateChanged(5);
                }
                return true;
            }
        });
    }

    private void initPanelViews() {
        panelRoot = (KPSwitchPanelFrameLayout) findViewById(R.id.publisher_panel_root);
        voiceRecord = (PanelVoiceRecord) findViewById(R.id.publisher_panel_voice);
        voiceRecord.setOnRecordStatusListener(new PanelVoiceRecord.OnRecordStatusListener() {
            @Override
            public void onStateChanged(int state) {
                // Maps the recorder's states 0 to 4 one-to-one onto publisher states 20 to 24; any
                // other value is ignored.
                switch (state) {
                    case 0:
                        setState(20);
                        break;
                    case 1:
                        setState(21);
                        break;
                    case 2:
                        setState(22);
                        break;
                    case 3:
                        setState(23);
                        break;
                    case 4:
                        setState(24);
                        break;
                }
            }

            @Override
            public void onTextReady(AudioBean audioBean, String text) {
                if (publishData != null) {
                    publishData.setAudio(audioBean, text);
                }
            }

            @Override
            public void onDiscarded() {
                if (publishData != null) {
                    publishData.clearAudio();
                }

                if (editText != null) {
                    editText.setText("");
                }
            }
        });
    }

    private void initState() {
        publishData = new PublishState(this);
        currentState = 0;
        setState(currentState);
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }

        // Codes passed to onStateChanged: 0 video, 1 image, 2 like, 3 collect, 4 share; code 5
        // comes from a long press on like. Nothing is reported when no listener is set.
        switch (v.getId()) {
            case R.id.publisher_bottom_collect:
                // Goes on only if the phone-bind check passes. Reply type 0 tags the check as a post
                // and other values as a comment; the sign of the code follows the current collect
                // state.
                if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), publishData.replyType == 0 ? "post_detail" : "comment_detail", publishData.collected ? -11 : 11)) {
                    clickListener.onStateChanged(3);
                }
                break;
            case R.id.publisher_bottom_like:
                // Same phone-bind check as collect, with the code 112 or -112 chosen by the liked
                // flag.
                if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), publishData.replyType == 0 ? "post_detail" : "comment_detail", publishData.liked ? -112 : 112)) {
                    clickListener.onStateChanged(2);
                }
                break;
            case R.id.publisher_bottom_share:
                clickListener.onStateChanged(4);
                break;
            case R.id.publisher_icon_image:
                // The icon alpha doubles as a guard, since updateIconAlpha leaves it at 1 only for
                // the media type in focus. In state 11 (focus 3) the image icon is 1 and the video
                // icon 0.3, so only a video click shows the toast; the image check passes in
                // states 10, 11 and 20.
                if (imageIcon.getAlpha() != 1.0f) {
                    ToastUtil.show("语音、图片、视频不可同时发送");
                } else {
                    clickListener.onStateChanged(1);
                }
                break;
            case R.id.publisher_icon_send:
                if (publishData == null || publishData.isEmpty()) {
                    return;
                }

                // Text longer than 1000 characters is refused with a toast; exactly 1000 is sent.
                if (!TextUtils.isEmpty(publishData.text) && publishData.text.length() > 1000) {
                    ToastUtil.show("评论字数不能超过1000字");
                    return;
                }

                // Sends the whole draft; the publisher does not reset itself after sending.
                clickListener.onSend(publishData.images, publishData.audio, publishData.text, publishData.draftId);
                break;
            case R.id.publisher_icon_video:
                // Passes only in states 10, 12 and 20, where the focus code is 0 or 2.
                if (videoIcon.getAlpha() != 1.0f) {
                    ToastUtil.show("语音、图片、视频不可同时发送");
                } else {
                    clickListener.onStateChanged(0);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        // Binds the panel, the edit text and this view to the keyboard and panel switcher; its
        // callback maps a switch to the panel to voice mode and a switch back to keyboard mode.
        KPSwitchHelper.attach(panelRoot, editText, this, new KPSwitchHelper.KPSwitchCallback() {
            @Override
            public void onSwitch(boolean switchToPanel) {
                switchInputMode(switchToPanel ? 0 : 1);
            }
        }, new KPSwitchHelper.KPSwitchPanelBinding(voiceRecord, voiceIcon));
    }

    @Override
    public void onResume() {
        if (publishData == null) {
            return;
        }

        // Reapplies publishData.status, which onPause saved, 84 ms later on the main thread.
        // Because setState ignores voice states while collapsed, a saved state of 20 or more takes
        // effect only if the bar is not at 0 by then.
        AndroidSchedulers.mainThread()
                .createWorker().schedule(new Action0() {
            @Override
            public void call() {
                setState(publishData.status);
            }
        }, 84L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPause() {
        if (voiceRecord == null) {
            return;
        }
        // In state 21 the recording is stopped and in state 24 playback is paused; the state is
        // then saved for onResume. With no voice panel nothing is saved.
        if (currentState == 21) {
            voiceRecord.stopRecording();
        } else if (currentState == 24) {
            voiceRecord.pausePlayback();
        }

        if (publishData != null) {
            publishData.setStatus(currentState);
        }
    }

    @Override
    public void onDestroy() {
        // Collapses first, then clears the draft and detaches from the Activity the global layout
        // listener that switchInputMode(0) attached.
        setState(0);
        if (publishData != null) {
            publishData.reset();
        }

        if (layoutListener != null) {
            KPSwitchListeners.detach((Activity) getContext(), layoutListener);
            layoutListener = null;
        }
    }

    // 0: collapsed, 10-19: keyboard input, 20 and above: voice panel
    @Override
    public void setState(int action) {
        // The listener and isNormalState are updated before the early exits below, so they follow
        // the requested action even when the view state does not change.
        if (clickListener != null) {
            clickListener.onCollapsedChanged(action == 0);
        }
        isNormalState = action == 0;
        if (action >= 20) {
            // Voice states cannot be entered from the collapsed bar; the call returns with
            // currentState still 0.
            if (currentState == 0) {
                return;
            }

            voiceIcon.setImageResource(R.mipmap.icon_voice_key);      // replace icon
            iconLayout.setVisibility(VISIBLE);
            topLayout.setVisibility(VISIBLE);
            clickView.setVisibility(VISIBLE);
            bottomLayout.setVisibility(GONE);
            voiceLayout.setVisibility(GONE);

            EventBus.getDefault().post(new LoadingFlag(false));
        } else if (action < 10) {
            // Already collapsed, so nothing is redone.
            if (currentState == 0) {
                return;
            }

            KPSwitchHelper.hidePanelAndKeyboard(panelRoot);
            updateIconAlpha(1);
            bottomLayout.setVisibility(VISIBLE);
            clickView.setVisibility(GONE);
            iconLayout.setVisibility(GONE);
            topLayout.setVisibility(GONE);
            // Every action below 10 stores 0, so setState(5), for example, collapses the bar and
            // leaves currentState at 0; the return skips the send button update below.
            currentState = 0;
            if (voiceRecord != null) {
                voiceRecord.stopRecording();
                voiceRecord.pausePlayback();
            }

            EventBus.getDefault().post(new LoadingFlag(true));
            return;
        } else {
            // Actions 10 to 19 open the keyboard; their mode-specific views are set in the switch
            // below.
            KPSwitchHelper.showKeyboard(panelRoot, editText);
            voiceIcon.setImageResource(R.mipmap.icon_voice_record); // replace icon
            iconLayout.setVisibility(VISIBLE);
            topLayout.setVisibility(VISIBLE);
            clickView.setVisibility(VISIBLE);
            bottomLayout.setVisibility(GONE);

            EventBus.getDefault().post(new LoadingFlag(false));
        }

        // With publishData null, isEmpty is false and the send button stays enabled.
        boolean isEmpty = publishData != null && publishData.isEmpty();
        sendText.setTextColor(!isEmpty ? SkinManager.getInstance().getColor(R.color.text_publish_enable) : SkinManager.getInstance().getColor(R.color.text_publish_normal));
        sendText.setEnabled(!isEmpty);

        // Stored before the switch, so the text watcher already sees the new state when
        // restoreDraft runs inside it.
        currentState = action;

        switch (action) {
            case 20:
                updateIconAlpha(0);
                break;
            case 21:
            case 22:
            case 24:
                updateIconAlpha(1);

                // States 21, 22 and 24 force the send button off, overriding the emptiness check
                // above.
                sendText.setTextColor(SkinManager.getInstance().getColor(R.color.text_publish_normal));
                sendText.setEnabled(false);
                break;
            case 23:
                // State 23 is the voice state chosen when the draft already has audio, so the
                // draft text is shown again.
                restoreDraft();
                updateIconAlpha(1);
                break;
            case 10:
                mediaList.setVisibility(GONE);
                voiceLayout.setVisibility(GONE);
                updateIconAlpha(0);
                restoreDraft();
                break;
            case 11:
            case 12:
                // 12 focuses the video icon and 11 the image icon; the strip shows the draft's
                // selected items, or none when publishData is null.
                updateIconAlpha(action == 12 ? 2 : 3);
                mediaAdapter.setItems(publishData == null ? null : publishData.images);
                mediaList.setVisibility(VISIBLE);
                voiceLayout.setVisibility(GONE);
                restoreDraft();
                break;
            case 13:
                mediaList.setVisibility(GONE);
                // 13 shows the recorded voice strip in place of the media list.
                voiceLayout.setVisibility(VISIBLE);
                updateIconAlpha(1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isMediaPickMode() {
        return currentState == 12 || currentState == 11;
    }

    private void switchInputMode(int action) {
        if (action == 0) {      // voice mode
            if (layoutListener == null) {
                // Attached only once and kept until onDestroy detaches it.
                layoutListener = KPSwitchListeners.attach((Activity) getContext(), panelRoot);
            }
            // Picks 23 when the draft already has audio, otherwise 20. From the collapsed bar
            // setState ignores both, though the icon below still changes.
            setState(publishData != null && publishData.audio != null ? 23 : 20);
            voiceIcon.setImageResource(R.mipmap.icon_voice_key);
        } else {
            // Leaving voice mode pauses playback in state 24 and hands off to
            // publishData.notifyPublisher(); no setState is called here directly.
            if (currentState == 24 && voiceRecord != null) {
                voiceRecord.pausePlayback();
            }
            if (publishData != null) {
                publishData.notifyPublisher();
            }
            voiceIcon.setImageResource(R.mipmap.icon_voice_record);
        }
    }

    private void updateIconAlpha(int focus) {
        // Focus 0 makes all three icons opaque, while 1, 2 and 3 leave only voice, video or image
        // opaque; the others drop to 0.3, and onClick reads these values back as a guard.
        voiceIcon.setAlpha((focus == 1 || focus == 0) ? 1 : 0.3f);
        videoIcon.setAlpha((focus == 2 || focus == 0) ? 1 : 0.3f);
        imageIcon.setAlpha((focus == 3 || focus == 0) ? 1 : 0.3f);
    }

    private void restoreDraft() {
        if (editText == null || publishData == null) {
            return;
        }

        // Shows the draft text, a reply hint naming publishData.source when it is set, and puts
        // the cursor at the end.
        editText.setText(publishData.text == null ? "" : publishData.text);
        editText.setHint(TextUtils.isEmpty(publishData.source) ? "期待你的精彩发言" : "回复 @" + publishData.source + "：");
        editText.setSelection(editText.getText().length());
    }

    public void setOnPublisherClickListener(OnPublisherClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Collect icon follows collected; like icon follows action 1 to 4, and any other value shows not
     * liked. Both are saved in the draft, then the vote role icon is refreshed.
     */
    public void updateActionIcons(int action, boolean collected, int pkRole) {
        if (collectIcon != null) {
            collectIcon.setImageResource(collected ? R.mipmap.icon_publish_collect_s : R.mipmap.icon_publish_collect_n);
        }

        if (likeIcon != null) {
            int icon;
            switch (action) {
                case 1:
                    icon = R.mipmap.icon_publish_like_s;
                    break;
                case 2:
                    icon = R.mipmap.icon_emoji_laugh;
                    break;
                case 3:
                    icon = R.mipmap.icon_emoji_energy;
                    break;
                case 4:
                    icon = R.mipmap.icon_emoji_like;
                    break;
                default:
                    icon = R.mipmap.icon_publish_like_n;
                    break;
            }
            likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(icon));
        }

        if (publishData != null) {
            publishData.setLikeState(collected, action);
        }

        setVoteUserPkRole(pkRole);
    }

    public void setResultList(List<ResultItem> images) {
        if (publishData == null) return;

        // Only stores the list; setState fills the media strip from publishData.images when it
        // enters state 11 or 12.
        publishData.setImages(images);
    }

    public List<ResultItem> getSelectItemList() {
        return publishData == null ? null : publishData.images;
    }

    public void setReplyType(int replyType) {
        if (publishData != null) {
            publishData.setReplyType(replyType);
        }

        if (collectIcon != null) {
            // The collect icon is shown only for reply type 0.
            collectIcon.setVisibility(replyType == 0 ? VISIBLE : GONE);
        }

    }

    public void setReplyTarget(String name, long id) {
        if (publishData == null) {
            return;
        }

        // A recording belongs to one draft, so switching to a different draft id discards it
        // first, while the same id keeps it.
        if (voiceRecord != null && publishData.draftId != id) {
            voiceRecord.discard();
        }

        publishData.switchDraft(name, id);
    }

    public void reset() {
        // Collapses, clears the draft and discards any recording; unlike onDestroy, it leaves the
        // layout listener attached.
        setState(0);

        if (publishData != null) {
            publishData.reset();
        }

        if (voiceRecord != null) {
            voiceRecord.discard();
        }
    }

    public boolean isIdle() {
        return currentState == 0;
    }

    public void submit() {
        // Sends the same draft as the send button, but without the 1000-character check and
        // silently doing nothing when the draft is empty or no listener is set.
        if (publishData == null || publishData.isEmpty() || clickListener == null) {
            return;
        }

        clickListener.onSend(publishData.images, publishData.audio, publishData.text, publishData.draftId);
    }

    public void setVoteUserPkRole(int role) {
        int res;
        // Roles 3, 4 and 5 pick vote badges, and any other role shows the edit icon. The drawable
        // is set without bounds, and tintCompoundDrawables then sizes and tints it.
        switch (role) {
            case 3:
                res = R.drawable.ic_pk_vote_red;
                break;
            case 4:
                res = R.drawable.ic_pk_vote_blue;
                break;
            case 5:
                res = R.drawable.ic_pk_vote_eat_melon;
                break;
            default:
                res = R.mipmap.icon_publish_edit;
                break;
        }
        Drawable icon = SkinManager.getInstance().getDrawable(res);
        TextView textView = (TextView) findViewById(R.id.publisher_bottom_text);
        textView.setCompoundDrawables(icon, null, null, null);
        tintCompoundDrawables(textView, new int[]{R.color.layer_cover_skin_model_icon});
    }

    public View getLikeView() {
        return likeIcon;
    }
}
