package cn.galbelor.zuiyouLite.common.cache;

import android.content.SharedPreferences;

import cn.galbelor.zuiyouLite.api.user.UserService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.push.notify.NotifyDao;
import cn.galbelor.zuiyouLite.push.notify.NotifyMessage;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import rx.Observer;

/**
 * Unread counts (likes, comments, new fans, chat, notifications) and how the app was entered.
 * The last counts are kept in the common preferences, so badges can show before the server
 * answers.
 */
public class DataManager {

    private static final DataManager instance = new DataManager();

    private int likeCount;
    private int commentCount;
    private int fansCount;
    private int chatCount;
    private int notifyCount;
    private int enterType;

    public static DataManager getInstance() {
        return instance;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getChatCount() {
        return chatCount;
    }

    public int getNotifyCount() {
        return notifyCount;
    }

    /**
     * The badge of the message tab: everything unread.
     */
    public int getMessageCount() {
        return likeCount + commentCount + fansCount + chatCount + notifyCount;
    }

    public int getEnterType() {
        return enterType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    /**
     * Takes the entry type and the counts kept from last time.
     */
    public void load(int enterType) {
        this.enterType = enterType;
        SharedPreferences prefs = CacheConfig.getCommonPrefs();
        likeCount = prefs.getInt("unread_like", 0);
        commentCount = prefs.getInt("unread_review", 0);
        fansCount = prefs.getInt("unread_fans", 0);
        chatCount = prefs.getInt("unread_chat", 0);
        notifyCount = prefs.getInt("unread_notify", 0);
    }

    private void save() {
        CacheConfig.getCommonPrefs().edit()
                .putInt("unread_like", likeCount)
                .putInt("unread_review", commentCount)
                .putInt("unread_fans", fansCount)
                .putInt("unread_chat", chatCount)
                .putInt("unread_notify", notifyCount)
                .apply();
    }

    public void reset() {
        likeCount = 0;
        commentCount = 0;
        fansCount = 0;
        chatCount = 0;
        notifyCount = 0;
        save();
    }

    /**
     * Asks the server for the unread counts and puts them on the badges.
     */
    public void refreshUnreadCounts() {
        RetrofitClient.createServiceProxy(UserService.class)
                .getUnreadCounts(new JSONObject())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject counts) {
                        if (counts == null) {
                            return;
                        }
                        likeCount = counts.getIntValue("like");
                        commentCount = counts.getIntValue("review");
                        fansCount = counts.getIntValue("fans");
                        chatCount = counts.getIntValue("chat");
                        save();
                        dispatchNotifyCount();
                    }
                });
    }

    /**
     * Counts the unread notifications stored for the current member.
     */
    public void refreshNotifyCount() {
        List<NotifyMessage> notifies = NotifyDao.queryNotifies(CacheConfig.getAccountHelper().getUserId());
        int count = 0;
        if (notifies != null) {
            for (NotifyMessage notify : notifies) {
                if (!notify.isRead) {
                    count++;
                }
            }
        }
        notifyCount = count;
        save();
    }

    /**
     * Puts the unread total on the message tab badge.
     */
    public void dispatchNotifyCount() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.galbelor.zuiyouLite.push.event.PushBadgeEvent(getMessageCount()));
    }
}
