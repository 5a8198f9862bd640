/*
 * Shows the header of a post item: the author's avatar, name, a time or signature line, badges, an
 * optional activity-topic strip and a row of follow, delete or more buttons. Each constructor
 * inflates the layout, binds the child views, wires the listeners and then applies skin colours.
 * setMemberInfo fills the text and badges and then picks the buttons for a ViewType;
 * updateFollowState can later swap only the follow buttons. Taps, button actions and long presses
 * all go to the one MemberViewListener in clickListener, which is read when each event fires, so
 * it can be set before or after the data. For non-null member data the setters set visibility on
 * each view they manage, so one instance can be rebound to another post.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import skin.core.view.SkinAware;
import skin.base.res.core.SkinManager;

import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.Epaulet;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

/**
 * Acts as its own long-click listener for itself, the avatar, the name, the official badge and
 * each action button it shows, so a long press on any of them reaches onMemberLongClick.
 */
public class PostMemberView extends RelativeLayout implements View.OnLongClickListener, SkinAware {

    /**
     * Clickable strip for an activity topic; setTopicInfo shows it only when the topic's
     * isActivity is non-zero.
     */
    private View activeLayout;
    private AvatarView avatarView;
    private TextView nameView;
    private TextView postTimeView;
    private PostUpDownView upDownView;
    private ImageView levelIcon;
    private ImageView talentIcon;

    private TextView rightDesView;    //右侧描述
    private TextView nameDesView;   //名称下描述
    private View hotIcon;
    private View officialIcon;
    private View funView;

    private View deleteView;
    private View cancelFollowView;
    private View cancelFavorView;
    private View followView;
    private View followEachView;
    private View moreView;

    private WebImageView topicImageView;
    /**
     * Receives every user action from this view. When it is null, taps do nothing and long presses
     * are not consumed.
     */
    private MemberViewListener clickListener;
    /**
     * Read when the topic strip is tapped, so setTopicInfo can replace or clear it after binding.
     */
    private View.OnClickListener topicClickListener;

    public PostMemberView(Context context) {
        super(context);
        initView();

        // Runs after initView because it tints views found during inflation; before bindViews,
        // topicImageView and levelIcon are still null.
        updateSkin();
    }

    public PostMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        updateSkin();
    }

    public PostMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

        updateSkin();
    }

    /**
     * Reads the colours from SkinManager on each call, so the same code sets the first tint and
     * re-tints on onSkinChanged. The activity icons and four of the badges are looked up by id on
     * each call rather than read from fields.
     */
    private void updateSkin() {
        topicImageView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        levelIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        //活动话题跳转Icon更新
        ((ImageView) findViewById(R.id.image_active_left)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ((ImageView) findViewById(R.id.image_active_arrow)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        //member view
        ((ImageView) findViewById(R.id.member_view_icon_hot)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ((ImageView) findViewById(R.id.member_view_icon_official)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ((ImageView) findViewById(R.id.member_view_icon_talent)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ((ImageView) findViewById(R.id.member_view_icon_delete)).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true, consuming the press, only when a listener exists; with none it returns
        // false so the normal long-press handling goes on.
        if (clickListener != null) {
            clickListener.onMemberLongClick();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSkinChanged() {
        updateSkin();
    }

    private void initView() {
        // Attaches the layout directly under this RelativeLayout; bindViews needs these children
        // to exist.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_member_view, this);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        avatarView = (AvatarView) findViewById(R.id.member_view_avatar_view);
        nameView = (TextView) findViewById(R.id.member_header_avatar_view);
        upDownView = (PostUpDownView) findViewById(R.id.member_view_up_down);

        levelIcon = (ImageView) findViewById(R.id.member_view_icon_level);
        talentIcon = (ImageView) findViewById(R.id.member_view_icon_talent);

        nameView = (TextView) findViewById(R.id.member_view_info_name);
        postTimeView = (TextView) findViewById(R.id.member_view_post_ct);

        rightDesView = (TextView) findViewById(R.id.member_view_right_des);
        nameDesView = (TextView) findViewById(R.id.member_view_name_des);

        followEachView = findViewById(R.id.member_view_follow_each_other);
        cancelFollowView = findViewById(R.id.member_view_cancel_follow);
        cancelFavorView = findViewById(R.id.member_view_cancel_favor);
        officialIcon = findViewById(R.id.member_view_icon_official);
        deleteView = findViewById(R.id.member_view_icon_delete);
        followView = findViewById(R.id.member_view_text_follow);
        moreView = findViewById(R.id.member_view_icon_more);

        hotIcon = findViewById(R.id.member_view_icon_hot);

        funView = findViewById(R.id.member_view_fun_view);

        activeLayout = findViewById(R.id.member_view_active_layout);
        topicImageView = (WebImageView) findViewById(R.id.member_view_topic_img);

        // Forwards to whatever topicClickListener holds at tap time and passes the strip itself as
        // the clicked view.
        activeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicClickListener != null) {
                    topicClickListener.onClick(activeLayout);
                }
            }
        });
    }

    private void bindListeners() {
        // Shared by the avatar and the name, so a tap on either one reports onAvatarClick.
        final OnClickListener actionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick();
                }
            }
        };

        // Taps on the header that no child with its own listener takes are reported as
        // onRootClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRootClick();
                }
            }
        });

        // AvatarView reports its tap with a Rect, which is not used here; the tap is routed
        // through actionListener.
        avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect rect) {
                actionListener.onClick(avatarView);
            }
        });
        nameView.setOnClickListener(actionListener);

        avatarView.setOnLongClickListener(this);
        nameView.setOnLongClickListener(this);

        // The official badge shows a tip itself and does not notify clickListener.
        officialIcon.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DimenUtil.showOfficialTip(getContext());
                    }
                }
        );
        officialIcon.setOnLongClickListener(this);

        setOnLongClickListener(this);
    }

    /**
     * Null member data returns at once and leaves every child as it was, buttons included. The
     * viewer counts as self when the logged-in account's member id equals memberInfo.id. For the
     * combined ViewTypes, that hides the follow or cancel-follow half.
     */
    public void setMemberInfo(MemberInfoBean memberInfo, long postCt, boolean isHot, ViewType viewType) {
        if (memberInfo == null) {
            return;
        }
        updateMemberInfo(memberInfo, postCt, isHot);
        final boolean isSelf = CacheConfig.getAccountHelper().getMemberId() == memberInfo.id;
        updateActionButtons(isSelf, viewType);
    }


    private void updateMemberInfo(final MemberInfoBean memberInfo, long postCt, boolean isHot) {
        // postCt is in seconds and is multiplied by 1000 for DateFormatter, so 1600 becomes
        // 1600000. A value of 0 means no time: the text is emptied and both the time view and
        // funView are hidden.
        postTimeView.setText(postCt == 0 ? "" : DateFormatter.format(postCt * 1000));
        postTimeView.setVisibility(postCt == 0 ? View.GONE : View.VISIBLE);
        funView.setVisibility(postCt == 0 ? View.GONE : View.VISIBLE);

        hotIcon.setVisibility(isHot ? View.VISIBLE : View.GONE);
        rightDesView.setVisibility(View.GONE);
        nameDesView.setVisibility(View.GONE);

        if (memberInfo == null) {
            return;
        }

        // The official flag passed to the avatar is true only when official is 1; the same test
        // shows officialIcon below.
        avatarView.bindKolInfo(ImageUrlBuilder.buildAvatar(memberInfo, false), memberInfo.kolInfo, memberInfo.official == 1);

        nameView.setText(memberInfo.nickName);

        //名片签名
        if (memberInfo.kolInfo != null && !TextUtils.isEmpty(memberInfo.kolInfo.description)) {
            // A non-empty KOL description replaces the time text and shows the view even when
            // postCt was 0, while funView keeps the visibility set above.
            postTimeView.setText(memberInfo.kolInfo.description);
            postTimeView.setVisibility(View.VISIBLE);
        }

        officialIcon.setVisibility(memberInfo.official == 1 ? View.VISIBLE : View.GONE);
        Epaulet epaulet = memberInfo.epaulet;
        // epaulet.original picks a badge: 1, 2, 1002, 3 and 4 each select a skin image, and any
        // other value hides the icon. A null epaulet also hides it and clears its click listener.
        if (epaulet != null) {
            talentIcon.setVisibility(View.VISIBLE);

            if (epaulet.original == 1) {
                talentIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.talent_original));
            } else if (epaulet.original == 2) {
                talentIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.talent));
            } else if (epaulet.original == 1002) {
                talentIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.talent_superior));
            } else if (epaulet.original == 3) {
                talentIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.topic_talent_small_icon));
            } else if (epaulet.original == 4) {
                talentIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.talent_personal));
            } else {
                talentIcon.setVisibility(View.GONE);
            }
        } else {
            talentIcon.setOnClickListener(null);
            talentIcon.setVisibility(View.GONE);
        }

        // topicRole picks the level badge: 1, 2, 4 and 8 each show one image. Any other value,
        // such as 0 or a combined value like 3, falls to default and hides it.
        int note = memberInfo.topicRole;

        levelIcon.setVisibility(VISIBLE);
        switch (note) {
            case 1:
                levelIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.topic_talent_small_icon));
                break;
            case 2:
                levelIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.topic_admin_small_icon));
                break;
            case 4:
                levelIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.topic_holder_small_icon));
                break;
            case 8:
                levelIcon.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.topic_guard_small_icon));
                break;
            default:
                levelIcon.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * First hides all six action buttons and upDownView, so switching the ViewType on a reused
     * view leaves no old button showing; a null viewType leaves them all hidden. The four combined
     * types always show delete or more, and add follow or cancel-follow only when isSelf is false.
     * The single types show their one button and ignore isSelf. Each button shown gets this view
     * as its long-click listener and a new click listener that passes its single ViewType to
     * dispatchAction.
     */
    public void updateActionButtons(boolean isSelf, final ViewType viewType) {
        followEachView.setVisibility(View.GONE);
        cancelFollowView.setVisibility(View.GONE);
        cancelFavorView.setVisibility(View.GONE);
        followView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        upDownView.setVisibility(View.GONE);

        if (viewType == null) {
            return;
        }
        switch (viewType) {
            // For another user's post this shows delete and cancel-follow; for the viewer's own
            // post it shows delete only.
            case CANCEL_FOLLOW_AND_DELETE:
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnLongClickListener(this);
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.DELETE);
                    }
                });
                if (!isSelf) {
                    cancelFollowView.setVisibility(View.VISIBLE);
                    cancelFollowView.setOnLongClickListener(this);
                    cancelFollowView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchAction(ViewType.CANCEL_FOLLOW);
                        }
                    });
                }
                break;
            case CANCEL_FOLLOW_AND_MORE:
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnLongClickListener(this);
                moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.MORE);
                    }
                });
                if (!isSelf) {
                    cancelFollowView.setVisibility(View.VISIBLE);
                    cancelFollowView.setOnLongClickListener(this);
                    cancelFollowView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchAction(ViewType.CANCEL_FOLLOW);
                        }
                    });
                }
                break;
            case FOLLOW_AND_DELETE:
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnLongClickListener(this);
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.DELETE);
                    }
                });
                if (!isSelf) {
                    followView.setVisibility(View.VISIBLE);
                    followView.setOnLongClickListener(this);
                    followView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchAction(ViewType.FOLLOW);
                        }
                    });
                }
                break;
            case FOLLOW_AND_MORE:
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnLongClickListener(this);
                moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.MORE);
                    }
                });
                if (!isSelf) {
                    followView.setVisibility(View.VISIBLE);
                    followView.setOnLongClickListener(this);
                    followView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchAction(ViewType.FOLLOW);
                        }
                    });
                }
                break;
            case FOLLOW_EACH:
                followEachView.setVisibility(View.VISIBLE);
                followEachView.setOnLongClickListener(this);
                followEachView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.FOLLOW_EACH);
                    }
                });
                break;
            case CANCEL_FOLLOW:
                cancelFollowView.setVisibility(View.VISIBLE);
                cancelFollowView.setOnLongClickListener(this);
                cancelFollowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.CANCEL_FOLLOW);
                    }
                });
                break;
            case CANCEL_FAVOR:
                cancelFavorView.setVisibility(View.VISIBLE);
                cancelFavorView.setOnLongClickListener(this);
                cancelFavorView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.CANCEL_FAVOR);
                    }
                });
                break;
            case FOLLOW:
                followView.setVisibility(View.VISIBLE);
                followView.setOnLongClickListener(this);
                followView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.FOLLOW);
                    }
                });
                break;
            case DELETE:
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnLongClickListener(this);
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.DELETE);
                    }
                });
                break;
            case MORE:
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnLongClickListener(this);
                moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.MORE);
                    }
                });
                break;
        }
    }

    /**
     * Passes only the six single ViewTypes on to onActionClick; a combined type matches no case
     * and is dropped. Nothing happens when no listener is set.
     */
    private void dispatchAction(ViewType viewType) {
        if (clickListener == null) {
            return;
        }
        switch (viewType) {
            case FOLLOW_EACH:
                clickListener.onActionClick(ViewType.FOLLOW_EACH);
                break;
            case CANCEL_FOLLOW:
                clickListener.onActionClick(ViewType.CANCEL_FOLLOW);
                break;
            case CANCEL_FAVOR:
                clickListener.onActionClick(ViewType.CANCEL_FAVOR);
                break;
            case FOLLOW:
                clickListener.onActionClick(ViewType.FOLLOW);
                break;
            case DELETE:
                clickListener.onActionClick(ViewType.DELETE);
                break;
            case MORE:
                clickListener.onActionClick(ViewType.MORE);
                break;
        }
    }

    /**
     * 0 shows follow, 1 shows cancel-follow and 2 shows follow-each; any other value changes
     * nothing. Delete and more keep their state from updateActionButtons, and isSelf is not
     * checked here.
     */
    public void updateFollowState(int type) {
        // Each branch makes exactly one of the three follow views visible and gives it a new click
        // listener; the other two are hidden.
        switch (type) {
            case 0:
                followEachView.setVisibility(View.GONE);
                cancelFollowView.setVisibility(View.GONE);
                followView.setVisibility(View.VISIBLE);
                followView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.FOLLOW);
                    }
                });
                break;
            case 2:
                followEachView.setVisibility(View.VISIBLE);
                cancelFollowView.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
                followEachView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.FOLLOW_EACH);
                    }
                });
                break;
            case 1:
                followEachView.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
                cancelFollowView.setVisibility(View.VISIBLE);
                cancelFollowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(ViewType.CANCEL_FOLLOW);
                    }
                });
                break;
        }
    }

    /**
     * A null topic or an isActivity of 0 hides the strip and clears the stored listener, so a
     * reused view can't fire the previous post's callback. Otherwise the strip is shown, the
     * listener is stored and the topic image is loaded.
     */
    public void setTopicInfo(TopicInfoBean topicInfo, OnClickListener topicClickListener) {
        if (topicImageView == null || activeLayout == null) {
            return;
        }
        if (topicInfo == null || topicInfo.isActivity == 0) {
            activeLayout.setVisibility(View.GONE);
            this.topicClickListener = null;
            return;
        }
        activeLayout.setVisibility(View.VISIBLE);
        this.topicClickListener = topicClickListener;
        topicImageView.setWebImage(ImageUrlBuilder.fromTopic(topicInfo, true));
    }

    /**
     * Can be called before or after the data is bound, since every handler reads this field when
     * it fires; passing null silences all callbacks.
     */
    public void setMemberViewClickListener(MemberViewListener listener) {
        this.clickListener = listener;
    }

    /**
     * The first four values combine two buttons and are only acted on by updateActionButtons. The
     * other six each name a single button and are the only values onActionClick receives from this
     * class.
     */
    public enum ViewType {
        CANCEL_FOLLOW_AND_DELETE, CANCEL_FOLLOW_AND_MORE, FOLLOW_AND_DELETE, FOLLOW_AND_MORE, CANCEL_FOLLOW, CANCEL_FAVOR
        , FOLLOW_EACH, DELETE, FOLLOW, MORE
    }

    /**
     * Called from the view's click and long-click listeners; onActionClick gets the single
     * ViewType of the button tapped.
     */
    public interface MemberViewListener {
        void onAvatarClick();
        void onActionClick(ViewType viewType);
        void onRootClick();
        void onMemberLongClick();
    }
}
