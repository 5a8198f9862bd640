/*
 * Decides which feed row should play, be preloaded or be stopped, based on how much of each
 * on-screen row's media view is visible, and reports impression or dwell time for SDK ad rows.
 * attach must first supply a RecyclerView whose layout manager is a LinearLayoutManager; until
 * then updatePlayback and stopVideoIfOffscreen return at once. updatePlayback reads the visible
 * position range, runs either the play path or the stop-or-preload path depending on its flag, and
 * then updates ad states. The currentPosition field is shared by all paths: it is refreshed from
 * the player manager, from AdLoader's index for feedTag when a playback controller exists, or from
 * findPlayableHolder. Decisions go out through PlayCallback, except that
 * JZVideoPlayerManager.completeAll() is called directly when the playing row has no holder or has
 * left the visible range.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVoicePlayer;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.dns.LocalDnsResolver;
import cn.galbelor.zuiyouLite.ad.AdLoader;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.SdkAdItemHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.SelfNewAdItemHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.TXNewAdItemHolder;

/**
 * 根据列表条目的可见程度控制视频的播放、预加载与停止，并更新SDK广告的可见状态
 */

public class PlayTracker {
    /**
     * Receives every play, preload and stop decision; each method gets the row holder the decision
     * applies to.
     */
    public interface PlayCallback {
        /**
         * 停止播放
         */
        void onStop(PostViewHolder holder);

        /**
         * 预加载
         */
        void onPreload(PostViewHolder holder);

        /**
         * 播放
         */
        void onPlay(PostViewHolder holder);
    }

    private RecyclerView recyclerView;
    /**
     * Stays null when the RecyclerView's layout manager is not a LinearLayoutManager, and every
     * public entry point then does nothing.
     */
    private LinearLayoutManager layoutManager;
    private PlayCallback callback;

    /**
     * Reused by every visiblePercent call; isOffScreenVertically and isBottomWithin read whatever
     * getLocalVisibleRect last wrote into it.
     */
    private Rect visibleRect = new Rect();
    /**
     * Adapter position of the row treated as playing; dispatchStopOrPreload sets it to -1 after a
     * stop, and the player manager or findPlayableHolder overwrite it later.
     */
    private int currentPosition;
    private int pendingIndex = 0;
    private int lastPlayIndex = 0;
    /**
     * Key for AdLoader's saved ad index; it stays null until setFeedTag is called.
     */
    private String feedTag;

    /**
     * Replaces the list and callback references; call it before any playback update.
     */
    public void attach(RecyclerView recyclerView, PlayCallback callback) {
        this.recyclerView = recyclerView;
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        this.callback = callback;
    }

    /**
     * 检测可见区域，根据需要播放、预加载、停止
     *
     * @param enable true 时播放可见条目，否则停止或预加载
     */
    public void updatePlayback(boolean enable) {
        if (recyclerView == null || layoutManager == null) {
            return;
        }

        int fv = layoutManager.findFirstVisibleItemPosition();//屏幕内可见区域的第一条
        int lv = layoutManager.findLastVisibleItemPosition();

        // Only one dispatch path runs per call, but the SDK ad states below are updated in both
        // cases.
        if (enable) {
            //根据可见区域位置判断 需要执行视频播放的对象
            dispatchPlayOnVisible(fv, lv);
        } else {
            //dispatch stop or preload
            dispatchStopOrPreload(fv, lv);
        }

        //更新SDK广告的可见状态
        updateSdkAdStates(fv, lv);
    }

    /**
     * 当前播放的item不在可见范围内时停止播放
     */

    public void stopVideoIfOffscreen(boolean fromList) {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
        // Goes on when media is playing, or when the current player's state equals 5.
        if ((JZMediaManager.isPlaying()) ||
                (jzvd != null && jzvd.currentState == 5)) {

            // While a second-floor player exists, nothing is stopped here.
            if (JZVideoPlayerManager.getSecondFloor() != null) return;

            // The listener's own position field is used: positionInList for a JZVideoPlayer and
            // position for a JZVoicePlayer. Any other listener type leaves the previous
            // currentPosition as it was.
            if (null != jzvd) {
                Object jbilistener = JZVideoPlayerManager.getCurrentListener();
                if (jbilistener instanceof JZVideoPlayer) {
                    currentPosition = ((JZVideoPlayer) jbilistener).positionInList;
                } else if (jbilistener instanceof JZVoicePlayer) {
                    currentPosition = ((JZVoicePlayer) jbilistener).position;
                }
            }

            // A non-null JZVideoPlayerManager.getPlaybackController() overrides the listener's position with the index AdLoader saved for
            // this feedTag.
            if (JZVideoPlayerManager.getPlaybackController() != null) {
                currentPosition = AdLoader.getIndex(feedTag);
            }

            int fv = layoutManager.findFirstVisibleItemPosition();
            int lv = layoutManager.findLastVisibleItemPosition();
            // Only layout visibility is checked here, not the 50% threshold. For example, with
            // fv=3 and lv=6, currentPosition=8 stops everything while currentPosition=5 keeps
            // playing.
            if (currentPosition < fv || currentPosition > lv) {
                JZVideoPlayerManager.completeAll();
            }
        }
    }

    /**
     * Unlike the other paths, this one reads the position from the current player and never from
     * the listener.
     */
    private void dispatchPlayOnVisible(int fv, int lv) {

        if (JZMediaManager.isPlaying()) {

            if (JZVideoPlayerManager.getPlaybackController() != null) {
                currentPosition = AdLoader.getIndex(feedTag);
            } else if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                currentPosition = JZVideoPlayerManager.getCurrentJzvd().positionInList;
            }

            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
            // With no holder at currentPosition, JZVideoPlayerManager.completeAll() runs and nothing new starts in this pass.
            if (holder == null) {
                JZVideoPlayerManager.completeAll();
                return;
            }

            // If the playing row is not a PostViewHolder, nothing changes in this pass.
            if (!(holder instanceof PostViewHolder)) {
                return;
            }

            PostViewHolder stopHolder = (PostViewHolder) holder;

            int visiblePercentImv = visiblePercent(stopHolder.getMediaView());
            int visiblePercentContainer = visiblePercent(stopHolder.getPlayerContainer());

            // The row is stopped only when both the media view and the player container are under
            // half visible. Media 40 with container 55 keeps playing. A playing row that is still
            // visible keeps playing even if another row is more visible.
            if (visiblePercentImv < 50 && visiblePercentContainer < 50) {//item消失了

                if (callback != null)
                    callback.onStop(stopHolder);//如果正在播放 则停止播放

                // The stopped row cannot be picked again here, because findPlayableHolder needs
                // its media view to be at least 50% visible.
                PostViewHolder playHolder = findPlayableHolder(fv, lv);//判断需要播放的item

                if (playHolder != null) {
                    if (callback != null) callback.onPlay(playHolder); //只需播放 不需预加载
                }

            }

        } else {
            //直接找到需播放的holder
            PostViewHolder holder = findPlayableHolder(fv, lv);
            // Nothing is playing, so the first row in range that is at least half visible starts.
            // Null means no row meets that threshold.
            if (holder != null) {
                if (callback != null) callback.onPlay(holder);
            }
        }
    }

    /**
     * Position comes from the listener first, and AdLoader's index for feedTag replaces it when a
     * playback controller is present, as in stopVideoIfOffscreen.
     */
    private void dispatchStopOrPreload(int fv, int lv) {
        if (JZMediaManager.isPlaying()) {

            Object jbilistener = JZVideoPlayerManager.getCurrentListener();
            if (jbilistener instanceof JZVideoPlayer) {
                currentPosition = ((JZVideoPlayer) jbilistener).positionInList;
            } else if (jbilistener instanceof JZVoicePlayer) {
                currentPosition = ((JZVoicePlayer) jbilistener).position;
            }

            if (JZVideoPlayerManager.getPlaybackController() != null) {
                currentPosition = AdLoader.getIndex(feedTag);
            }

            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);

            if (holder == null) {
                JZVideoPlayerManager.completeAll();
                return;
            }

            if (holder instanceof PostViewHolder) {
                PostViewHolder stopHolder = (PostViewHolder) holder;
                int visiblePercentImv = visiblePercent(stopHolder.getMediaView());
                int visiblePercentContainer = visiblePercent(stopHolder.getPlayerContainer());

                // The stop threshold is 3% here, not 50%, so a row stops only when almost gone.
                // For example, media 2 and container 1 stop it. currentPosition is reset only when
                // a callback exists.
                if (visiblePercentImv < 3 && visiblePercentContainer < 3) {
                    if (callback != null) {
                        callback.onStop(stopHolder);
                        currentPosition = -1;
                    }
                } else {
                    // While some part stays visible but the media view is under 60%, the row at
                    // the next adapter position is prepared. It is played when it is an
                    // SdkAdItemHolder and LocalDnsResolver.isEnabled returns true, and preloaded
                    // otherwise.
                    if (visiblePercentImv < 60) {
                        RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition + 1);
                        if (nextHolder != null) {
                            if (callback != null) {
                                if (LocalDnsResolver.isEnabled(BaseApplication.getAppContext())) {
                                    if (nextHolder instanceof SdkAdItemHolder) {
                                        SdkAdItemHolder holderAd = (SdkAdItemHolder) nextHolder;
                                        callback.onPlay((PostViewHolder) holderAd);
                                    } else {
                                        if (nextHolder instanceof PostViewHolder)
                                            callback.onPreload((PostViewHolder) nextHolder);
                                    }
                                } else {
                                    if (nextHolder instanceof PostViewHolder)
                                        callback.onPreload((PostViewHolder) nextHolder);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Nothing is playing: the first row that is at least half visible is preloaded, or
            // played under the same SDK-ad condition. findPlayableHolder also sets currentPosition
            // to that row.
            if (recyclerView == null || layoutManager == null) {
                return;
            }

            PostViewHolder holder = findPlayableHolder(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());

            if (holder != null) {
                if (callback != null) {
                    if (LocalDnsResolver.isEnabled(BaseApplication.getAppContext()) && holder instanceof SdkAdItemHolder) {
                        callback.onPlay(holder);
                    } else callback.onPreload(holder);
                }
            }
        }
    }

    /**
     * Runs for every visible position on each update. An SDK ad whose media view is at least half
     * visible gets reportViewImpression, and any other gets reportDwellTime.
     */
    private void updateSdkAdStates(int fv, int lv) {
        for (int i = fv; i <= lv; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof SdkAdItemHolder) {

                SdkAdItemHolder sdkHolder = (SdkAdItemHolder) holder;

                int vp = visiblePercent(sdkHolder.getMediaView());//媒体区域可见50%判定
                if (vp >= 50) {
                    sdkHolder.reportViewImpression();
                } else {
                    sdkHolder.reportDwellTime();
                }
            }
        }
    }

    /**
     * 计算view在垂直方向可见部分占其高度的百分比(0-100)
     */
    private int visiblePercent(View view) {
        // A null view or one that is not VISIBLE counts as 0%.
        if (view != null && view.getVisibility() == View.VISIBLE) {

            view.getLocalVisibleRect(visibleRect);
            int height = view.getHeight();
            // Clipped at the top: the part below visibleRect.top counts. For example, height 400
            // and top 100 give 75.
            if (isOffScreenVertically()) {

                if (visibleRect.bottom <= 0) {//item 垂直方向 不可见
                    return 0;
                }

                // On KitKat and earlier, a view whose window y position is negative also counts as
                // 0.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    if (location[1] < 0) {
                        return 0;
                    }
                }
                return (height - visibleRect.top) * 100 / Math.max(1, height);
            } else if (isBottomWithin(height)) {
                return visibleRect.bottom * 100 / Math.max(1, height);
            }

            // Neither edge is clipped, so the whole view counts as visible.
            return 100;
        }

        return 0;
    }

    /**
     * 可见部分的上部不存在 超出屏幕
     *
     * @return true 超出屏幕
     */
    private boolean isOffScreenVertically() {
        // A positive top means rows above the visible part are hidden, and a negative bottom means
        // nothing is shown.
        return visibleRect.top > 0 || visibleRect.bottom < 0;
    }

    private boolean isBottomWithin(int height) {
        // True when the view's bottom edge is cut off somewhere inside its height.
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }


    /*
     * fv--lv  可见item位置
     * 返回可见范围内第一个应播放的holder
     */
    private PostViewHolder findPlayableHolder(int fv, int lv) {
        // The first holder whose media view is at least 50% visible wins, and currentPosition is
        // set to its index. TX and self ad holders also save their index in AdLoader under
        // feedTag, which is read back elsewhere when JZVideoPlayerManager.getPlaybackController() is non-null.
        for (int i = fv; i <= lv; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

            // Positions in range without a laid-out holder are skipped.
            if (holder == null)
                continue;
            if (holder instanceof PostViewHolder) {

                PostViewHolder postViewHolder = (PostViewHolder) holder;
                int vp = visiblePercent(postViewHolder.getMediaView());

                // This 50% threshold matches the stop threshold in dispatchPlayOnVisible, so a row
                // that is stopped there is never chosen here.
                if (vp >= 50) {
                    //保存广告位置
                    if (holder instanceof TXNewAdItemHolder ||
                            holder instanceof SelfNewAdItemHolder) {
                        AdLoader.putIndex(feedTag, i);
                    }
                    if (holder instanceof PostViewHolder) {
                        currentPosition = i;
                        return (PostViewHolder) holder;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 设置feedTag
     */
    public void setFeedTag(String feedTag) {
        // AdLoader reads and writes in this class use whatever tag is present at the time of the
        // call.
        this.feedTag = feedTag;
    }
}
