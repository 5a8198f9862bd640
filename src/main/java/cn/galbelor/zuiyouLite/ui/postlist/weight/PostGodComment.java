/*
 * Builds a comment card inside a list item: author avatar and name, text cut to four lines, an
 * image grid that can switch to an inline video, a voice player and an up/share bar. bind hides
 * the card for a null comment; otherwise it creates the long-click listener used by the children,
 * then fills in the author and the media. Clicks meant for the whole card go to the listener
 * passed to setOnClickListener, which the override keeps in clickListener. Up/share actions and
 * preview openings are reported through OperateListener. The host context must be an
 * AppCompatActivity, because the menu and up/share bindings cast it.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZMediaManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.ServerVideoBean;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentActionManager;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommentUpShareView;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.user.comment.MultiDraweeView;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.SoundWavePlayerView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PostGodComment extends FrameLayout {

    private MultiDraweeView imageView;
    private JZVideoPlayerStandard videoPlayer;
    private PostContentView contentView;
    private CommentUpShareView upShareView;
    private AvatarView avatarView;
    private TextView nameView;
    private View videoIcon;
    private View iconView;
    private SoundWavePlayerView soundView;
    /**
     * Null until the first bind. The content and image long-press paths call it without a check,
     * so they rely on bind having run.
     */
    private OnLongClickListener longClickListener;
    /**
     * Read at click time, so the listener may be set before or after bind.
     */
    private OnClickListener clickListener;
    private AspectRatioFrameLayout mediaContainer;
    private OperateListener operateListener;
    /**
     * Read lazily by the voice player's provider and copied into the video player when the video
     * is shown.
     */
    private int positionInList;
    private NavigatorTag navTag;

    public PostGodComment(Context context) {
        super(context);
        initViews();
    }

    public PostGodComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PostGodComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_god_comment_test, this);

        mediaContainer = findViewById(R.id.god_comment_media_container);
        imageView = findViewById(R.id.god_comment_image_view);
        videoPlayer = findViewById(R.id.god_comment_player_view);
        contentView = findViewById(R.id.god_comment_content_view);
        upShareView = findViewById(R.id.god_comment_up_share_view);
        avatarView = findViewById(R.id.god_comment_owner_avatar);
        nameView = findViewById(R.id.god_comment_owner_name);
        videoIcon = findViewById(R.id.god_comment_icon_video);
        iconView = findViewById(R.id.god_comment_icon);
        soundView = findViewById(R.id.god_comment_sound_view);

        upShareView.setUpShareClickListener(new CommentUpShareView.OnUpShareClickListener() {
            @Override
            public boolean onActionLongClick(View v) {
                // Returns false until bind has set the listener.
                return null != longClickListener && longClickListener.onLongClick(v);
            }

            @Override
            public void onAction(int index) {
                if (null != operateListener) {
                    // Bar action indices are forwarded unchanged; the image preview path reports 3
                    // through the same callback.
                    operateListener.onOperate(index);
                }
            }
        });
        upShareView.hideDownAnim();

        // The provider reads the field on each call, so later setPositionInList values take effect
        // without rebinding.
        soundView.setOnSoundWavePlayerViewListener(new SoundWavePlayerView.PositionProvider() {
            @Override
            public int getPosition() {
                return positionInList;
            }
        });
    }

    /**
     * Rebinds all children for a reused card; bindMedia turns off views that a previous comment
     * turned on.
     */
    public void bind(final CommentBean commentBean, NavigatorTag navTag) {
        if (commentBean == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cast requires an Activity context, and the menu uses the comment captured at
                // this bind.
                CommentActionManager.getInstance().showCommentMenu((Activity) getContext(), commentBean);
                return true;
            }
        };

        this.navTag = navTag;
        setOnLongClickListener(longClickListener);

        bindAuthor(commentBean);

        bindMedia(commentBean);
    }

    private void bindAuthor(final CommentBean commentBean) {
        avatarView.bindKolInfo(
                ImageUrlBuilder.buildAvatar(commentBean, false),
                commentBean.kolInfo,
                commentBean.reviewerType == 2
        );
        avatarView.setVisibility(VISIBLE);

        nameView.setText(commentBean.nickName);

        // Opens the author's member page by mid; avatar clicks and name clicks share it.
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberActivity.launch(getContext(), null, commentBean.mid);
            }
        };
        avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect bounds) {
                // The avatar bounds are ignored, so an avatar click behaves like a name click.
                clickListener.onClick(avatarView);
            }
        });

        avatarView.setOnLongClickListener(longClickListener);
        nameView.setOnLongClickListener(longClickListener);
        nameView.setOnClickListener(clickListener);

        // The cast requires an AppCompatActivity host.
        upShareView.bind(
                (AppCompatActivity) getContext(),
                "home_tab",
                commentBean,
                HolderCreator.PostFromType.FROM_RECOMMEND.fromValue
        );
    }

    private void bindMedia(final CommentBean commentBean) {

        // reviewContent
        if (TextUtils.isEmpty(commentBean.reviewContent)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            // ellipseClickable is left at its default false here, so a tap on the label reaches
            // the card's click listener through onTap.
            contentView.setContent(commentBean.reviewContent, true, 4, new PostContentView.ClickCallback() {

                @Override
                public void onLongPress() {

                }

                @Override
                public void onTap() {
                    if (clickListener != null) {
                        clickListener.onClick(contentView);
                    }
                }
            });
            // Long press goes through the View long-click, because this card's
            // ClickCallback.onLongPress is empty.
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClickListener.onLongClick(contentView);
                    return true;
                }
            });
        }

        // Hidden on every bind so an inline video shown for a previous comment does not stay
        // visible on a reused card.
        videoPlayer.setVisibility(View.GONE);
        if (null != commentBean.serverImages && !commentBean.serverImages.isEmpty()) {
            mediaContainer.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);

            float ratio;
            // By image count, 1 to 3 images give 3, 4 to 6 give 1.5, and more give 1.
            if (commentBean.serverImages.size() <= 3) {
                ratio = 3;
            } else if (commentBean.serverImages.size() <= 6) {
                ratio = 1.5f;
            } else {
                ratio = commentBean.serverImages.size();
                ratio = 1;
            }
            mediaContainer.setAspectRatio(ratio);

            imageView.setImageValues(commentBean.serverImages);
            imageView.setOnItemClickListener(new MultiDraweeView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Rect bounds) {

                    // Inline playback happens only for a single image marked as video whose id, as
                    // a string, keys an entry in commentVideos; other taps open the preview.
                    if (commentBean.serverImages.size() == 1 && commentBean.serverImages.get(0).imageIsVideo()
                            && (commentBean.commentVideos != null && commentBean.commentVideos.size() > 0)
                            && commentBean.commentVideos.get(String.valueOf(commentBean.serverImages.get(0).id)) != null) {
                        ServerImageBean serverImageBean = commentBean.serverImages.get(0);
                        // Sets the video bean on the image bean held in the comment's list.
                        serverImageBean.videoBean = commentBean.commentVideos.get(String.valueOf(serverImageBean.id));
                        setupPlayerView(serverImageBean);
                        imageView.setVisibility(GONE);
                        videoPlayer.setVisibility(VISIBLE);

                        videoPlayer.positionInList = positionInList;
                        return;
                    }

                    // The preview needs an AppCompatActivity host; with any other context the tap
                    // does nothing.
                    if (getContext() instanceof AppCompatActivity) {
                        Rect rect = new Rect();
                        // Item bounds are relative to the grid, so each is shifted by the grid's
                        // visible top-left corner. An item at (0, 0, 100, 100) in a grid starting
                        // at (20, 300) becomes (20, 300, 120, 400).
                        imageView.getGlobalVisibleRect(rect);

                        List<ImageViewInfo> imagePreviews = new ArrayList<>();
                        for (int i = 0; i < commentBean.serverImages.size(); i++) {
                            Rect itemBounds = imageView.getItemBounds(i);
                            Rect screenBounds = new Rect(itemBounds);

                            screenBounds.top += rect.top;
                            screenBounds.bottom += rect.top;
                            screenBounds.left += rect.left;
                            screenBounds.right += rect.left;

                            ImageViewInfo viewInfo = new ImageViewInfo(commentBean.serverImages.get(i), screenBounds);
                            viewInfo.setReviewId(commentBean.commentId);
                            viewInfo.setPostId(commentBean.postId);
                            viewInfo.setOwnerType(2);

                            imagePreviews.add(viewInfo);
                        }

                        // True when the tapped item is a GIF or a GIF stored as MP4.
                        boolean forceGif = commentBean.serverImages.get(position).imageIsGif() ||
                                commentBean.serverImages.get(position).imageIsGifMp4();
                        // With ename "rec" the source name becomes "index_rec"; with no tag or an
                        // empty ename it is "index".
                        String eNameStr = (navTag != null && !TextUtils.isEmpty(navTag.ename)) ? "_" + navTag.ename : "";
                        GPreviewBuilder
                                .from((AppCompatActivity) imageView.getContext())
                                .setData(imagePreviews)
                                .setDrag(true)
                                .setCurrentIndex(position)
                                .setSingleFling(true)
                                .setType(GPreviewBuilder.IndicatorType.Number)
                                .start(commentBean.serverImages.get(position).id,
                                        commentBean.postId,
                                        commentBean.commentId,
                                        0L,
                                        commentBean.serverImages.size(),
                                        "index" + eNameStr,
                                        "review", forceGif);

                        if (operateListener != null) {
                            // Action 3 is reported after the preview has started.
                            operateListener.onOperate(3);
                        }
                    }
                }

                @Override
                public void onItemLongClick() {
                    // A grid long press opens the same comment menu as the card.
                    longClickListener.onLongClick(imageView);
                }
            });
            imageView.setOnEmptyClickListener(new MultiDraweeView.OnEmptyClickListener() {
                @Override
                public void onEmptyClick() {
                    // A tap on the grid outside any image counts as a tap on the card.
                    if (clickListener != null) {
                        clickListener.onClick(imageView);
                    }
                }
            });
        } else {
            mediaContainer.setVisibility(View.GONE);
        }
        // Any entry in commentVideos swaps the generic icon for the video icon, whether or not a
        // video can play inline.
        if (null != commentBean.commentVideos && commentBean.commentVideos.size() > 0) {
            videoIcon.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
        } else {
            videoIcon.setVisibility(GONE);
            iconView.setVisibility(VISIBLE);
        }

        // The voice player is shown only with a non-empty URL and a positive duration.
        if (null != commentBean.audio && !TextUtils.isEmpty(commentBean.audio.url) && commentBean.audio.dur > 0) {
            soundView.setVisibility(VISIBLE);
            soundView.setAudio(commentBean.commentId, commentBean.audio);
        } else {
            soundView.setVisibility(GONE);
        }
    }

    /**
     * Sizes the container, then configures and starts the inline player. Without a video bean
     * nothing changes.
     */
    private void setupPlayerView(ServerImageBean serverImageBean) {
        if (null == serverImageBean || null == serverImageBean.videoBean) {
            return;
        }
        // The thumbnail is the first cover URL when there is one; otherwise it is an image URL
        // built from the image id.
        final String thumbUrl = (null != serverImageBean.videoBean.coverUrls && !serverImageBean.videoBean.coverUrls.isEmpty())
                ? serverImageBean.videoBean.coverUrls.get(0) :
                ImageUrlBuilder.buildImage(serverImageBean.id, serverImageBean, 0).getUrl();

        boolean fullscreen = true;
        // Landscape sources set width / height, so 1280 x 720 gives about 1.78, and are not
        // fullscreen. Square, portrait or zero-height sources use 1.0 and fullscreen.
        if (serverImageBean.width > serverImageBean.height && serverImageBean.height > 0) {
            float aspectRatio = (float) serverImageBean.width / serverImageBean.height;
            mediaContainer.setAspectRatio(aspectRatio);
            fullscreen = false;
        } else {
            mediaContainer.setAspectRatio(1.0f);
            fullscreen = true;
        }

        videoPlayer.setVideoInfo(
                serverImageBean.videoBean.playCount,
                serverImageBean.danmuCount,
                serverImageBean.videoBean.videoDur,
                thumbUrl, fullscreen, serverImageBean.id, -1
        );

        ServerVideoBean videoBean = serverImageBean.videoBean;
        final String videoUrl;
        // GIF-as-MP4 items play a URL derived from the image id. Others prefer urlExt and fall
        // back to originUrl.
        if (serverImageBean.imageIsGifMp4()) {
            videoUrl = ServerImageBean.parseGifVideoUrl(serverImageBean.id);
        } else if (null != videoBean) {
            videoUrl = TextUtils.isEmpty(videoBean.urlExt) ? videoBean.originUrl : videoBean.urlExt;
        } else {
            return;
        }

        if (TextUtils.isEmpty(videoUrl) || null == videoBean) {
            return;
        }

        // Insertion order is kept: the default URL first, then whichever ext, src, origin and
        // download variants are present.
        LinkedHashMap<String, String> urlMap = new LinkedHashMap<>();
        urlMap.put("URL_KEY_DEFAULT", videoUrl);
        if (!TextUtils.isEmpty(videoBean.urlExt)) {
            urlMap.put("ext", videoBean.urlExt);
        }
        if (!TextUtils.isEmpty(videoBean.urlsrc)) {
            urlMap.put("src", videoBean.urlsrc);
        }
        if (!TextUtils.isEmpty(videoBean.originUrl)) {
            urlMap.put("origin", videoBean.originUrl);
        }
        if (!TextUtils.isEmpty(videoBean.urlWithWM)) {
            urlMap.put("download", videoBean.urlWithWM);
        }

        videoPlayer.setUp(urlMap, 1, "");
        videoPlayer.setOriginVideoSize(serverImageBean.width, serverImageBean.height);
        // Looping is switched off through the static manager call before autostart.
        JZMediaManager.setLooping(false);
        videoPlayer.start(true);
    }


    /**
     * Call for each row so the voice provider and the next inline video get the current index.
     */
    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Kept so content taps and empty grid taps reach the same listener as the card itself.
        clickListener = l;
        super.setOnClickListener(l);
    }

    public View getPlayerContainer() {
        return videoPlayer;
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Receives up/share bar action indices, and 3 when the image preview opens.
     */
    public interface OperateListener {
        void onOperate(int action);
    }
}
