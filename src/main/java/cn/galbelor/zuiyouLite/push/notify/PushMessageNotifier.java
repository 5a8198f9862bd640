package cn.galbelor.zuiyouLite.push.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.AppNotificationManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.PushChannelHelper;
import cn.galbelor.zuiyouLite.push.dispatch.PushMessageDispatcher;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

public class PushMessageNotifier {

    public static void dispatchMessages(String payload) {
        JSONObject object = JSON.parseObject(payload);
        JSONArray messages = object.getJSONArray("list");

        if (messages == null || messages.isEmpty()) {
            return;
        }

        // Each entry is handled on its own; an entry without a "data" object is skipped.
        for (int i = 0; i < messages.size(); i++) {
            JSONObject message = messages.getJSONObject(i);
            JSONObject data = message.getJSONObject("data");
            // ct becomes the record's update time for member messages and is ignored by the alert
            // path.
            long ct = message.getLongValue("ct");
            if (null != data) {
                int type = data.getIntValue("type");
                switch (type) {
                    case 1:
                    case 10:
                        buildMemberMessage(type, data, ct);
                        break;
                    case 23:
                    case 24:
                    case 6:
                        showAlertNotification(type, data);
                        break;
                    default:
                        // The whole payload is passed, not just this entry, so a list holding two
                        // unknown-type entries dispatches the same payload twice.
                        PushMessageDispatcher.dispatch(payload);
                        break;
                }
            }
        }
    }

    /**
     * Fills the fields shared by both notice kinds from data.member and data.oid, then lets the
     * type-specific method set the rest and save. Nothing is stored when member is missing, and
     * the caller only passes types 1 and 10.
     */
    private static void buildMemberMessage(int type, JSONObject data, long ct) {
        JSONObject member = data.getJSONObject("member");

        if (null == member) {
            return;
        }

        NotifyMessage.Builder builder = new NotifyMessage.Builder();

        String memName = member.getString("name");
        long memAvatar = member.getLongValue("avatar");
        long memId = member.getLongValue("id");
        long owner = data.getLongValue("oid");
        builder.setMember(member)
                .setCreatorAvatar(memAvatar)
                .setCreatorName(memName)
                .setCreatorId(memId)
                .setUpdateTime(ct)
                .setRead(false)
                .setNotify(data)
                .setOwner(owner);

        //具体消息的具体存储
        switch (type) {
            case 1:
                sendCommentNotice(data, builder);
                break;
            case 10:
                sendReplyNotice(data, builder);
                break;
        }
    }

    /**
     * Stores a push of type 1 as a record of type 101. The post id data.id fills both bid and pid,
     * data.cont becomes the content and review.review becomes the brief. Nothing is saved or
     * reported unless a review object is present.
     */
    private static void sendCommentNotice(JSONObject data, NotifyMessage.Builder builder) {
        JSONObject review = data.getJSONObject("review");
        String brief = data.getString("cont");
        long postId = data.getLongValue("id");
        long thumbnail = data.getLongValue("imgid");
        int imageType = data.getIntValue("imgtype");


        if (null != review) {
            boolean hasImage = review.getIntValue("has_img") == 1;
            boolean hasVideo = review.getIntValue("has_video") == 1;
            boolean hasSound = review.getIntValue("has_sound") == 1;
            String content = review.getString("review");
            long rid = review.getLongValue("id");
            int likes = 0;

            // notifyId is taken from the clock at arrival, so two notices saved in the same
            // millisecond share an id.
            builder.setType(101)
                    .setNotifyId(System.currentTimeMillis())
                    .setContent(brief)
                    .setHasImage(hasImage)
                    .setHasSound(hasSound)
                    .setHasVideo(hasVideo)
                    .setThumbnail(thumbnail)
                    .setImageType(imageType)
                    .setBrief(content)
                    .setLikes(likes)
                    .setBid(postId)
                    .setPid(postId)
                    .setRid(rid);

            NotifyDao.save(builder.build());
            EventReporter.reportReceiveReview(1, postId);
        }
    }

    /**
     * Stores a push of type 10 as a record of type 1010. Here the reply text (review.review)
     * becomes the content and the replied-to text (content.review) becomes the brief, which is the
     * reverse of sendCommentNotice. A record is saved only when both review and content exist.
     */
    private static void sendReplyNotice(JSONObject data, NotifyMessage.Builder builder) {
        JSONObject review = data.getJSONObject("review");
        JSONObject content = data.getJSONObject("content");
        long pid = data.getLongValue("pid");
        long thumbnail = 0L;
        int liked = 0;

        if (null == review) {
            return;
        }

        JSONArray imgs = review.getJSONArray("imgs");
        String reviewText = review.getString("review");
        long bid = review.getLongValue("id");

        // Only the first image's id is used as the thumbnail; with no images it stays 0.
        if (null != imgs && !imgs.isEmpty()) {
            thumbnail = imgs.getJSONObject(0).getLongValue("id");
        }

        if (null != content) {
            String brief = content.getString("review");
            long rid = content.getLongValue("id");
            // The containsKey check makes a missing has_img read as false.
            boolean hasImage = content.containsKey("has_img") && content.getIntValue("has_img") == 1;

            builder.setNotifyId(System.currentTimeMillis())
                    .setType(1010)
                    .setContent(reviewText)
                    .setThumbnail(thumbnail)
                    .setBrief(brief)
                    .setHasImage(hasImage)
                    .setLikes(liked)
                    .setRid(rid)
                    .setPid(pid)
                    .setBid(bid);

            NotifyDao.save(builder.build());
            // The report uses the reply's own id (bid), not the post id.
            EventReporter.reportReceiveReview(10, bid);
        }
    }

    /**
     * Shows a notification only to a member. The text sits at data.aps.aps.alert.body, and an
     * empty or missing body drops the message.
     */
    private static void showAlertNotification(int notificationType, JSONObject messageData) {

        if (messageData == null) {
            return;
        }

        // Guests get no system notification for these types.
        if (CacheConfig.getAccountHelper().isGuest()) {
            return;
        }

        JSONObject apsObject = messageData.getJSONObject("aps");
        // The text sits two "aps" levels deep, and each lookup is null-guarded, so a missing level
        // anywhere leaves messageBody null and the method returns.
        JSONObject realApsObject = apsObject == null ? null : apsObject.getJSONObject("aps");
        JSONObject alertObject = realApsObject == null ? null : realApsObject.getJSONObject("alert");
        String messageBody = alertObject == null ? null : alertObject.getString("body");
        if (TextUtils.isEmpty(messageBody)) {
            return;
        }
        switch (notificationType) {
            case 23:
                // The third argument becomes the PendingIntent request code. Types 23 and 24 use 1
                // and 0, so their intents stay separate under FLAG_UPDATE_CURRENT.
                showLikeNotification(messageBody, "贴子", 1);
                break;
            case 24:
                showLikeNotification(messageBody, "点赞", 0);
                break;
            case 6:
                // The id comes from the outer aps object. It cannot be null here, because a
                // non-empty body needs it to exist.
                long pid = apsObject.getLongValue("id");
                showPostNotification(pid, messageBody, "贴子");
                break;
        }

    }

    private static void showPostNotification(long pid, String messageBody, String title) {


        Intent targetIntent = new Intent(BaseApplication.getAppContext(), MainActivity.class);
        targetIntent.putExtra("key_url_string", "pipi://postdetail?id=" + String.valueOf(pid));
        PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getAppContext(),
                (int) pid,
                targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        postNotification(1001, BaseApplication.getAppContext().getString(R.string.app_name),
                messageBody, title, pendingIntent);
    }

    /**
     * extras is appended verbatim after the id, so it has to carry its own separators. An empty or
     * null extras leaves the plain post url.
     */
    public static void showPostDetailNotification(long pid, String messageBody, String title,String extras){


        Intent targetIntent = new Intent(BaseApplication.getAppContext(), MainActivity.class);
        targetIntent.putExtra("key_url_string", "pipi://postdetail?id=" + String.valueOf(pid)+ (TextUtils.isEmpty(extras)?"":extras));
        PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getAppContext(),
                (int) pid,
                targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        postNotification(1001, BaseApplication.getAppContext().getString(R.string.app_name),
                messageBody, title, pendingIntent);
    }

    private static void showLikeNotification(String notificationText, String channelId, int requestCode) {
        Intent intent = new Intent(BaseApplication.getAppContext(), MainActivity.class);
        intent.putExtra("key_url_string", "pipi://like_detail");
        PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getAppContext(),
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        postNotification(1001, BaseApplication.getAppContext().getString(R.string.app_name),
                notificationText, channelId, pendingIntent);
    }

    /**
     * The channelId is handed to NotificationCompat.Builder. PushChannelHelper.ensureChannel runs
     * only right before notify.
     */
    private static void postNotification(int notificationId, String title, String messageBody, String channelId, PendingIntent pendingIntent) {


        Context context = BaseApplication.getAppContext();
        Notification mNotification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.mipush_small_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.zuiyou_lite_logo))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .build();

        // Plain assignment replaces the flags the builder set, so auto-cancel is set again here
        // alongside the lights flag.
        mNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;

        // In the foreground the notification is built and then discarded.
        if (BaseApplication.isAppInBackgroundInternal()) {

            PushChannelHelper.ensureChannel();

            // By day, vibration is ORed into the builder's defaults. At night the defaults are
            // overwritten with lights only, which drops sound and vibration.
            if (isDaytime()) {
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                mNotification.defaults = Notification.DEFAULT_LIGHTS;
            }

            AppNotificationManager.notify(BaseApplication.getAppContext(), notificationId, mNotification);
        }

    }

    /**
     * Uses the device's default time zone on a half-open range: 8:59 and 21:00 are night, while
     * 9:00 and 20:59 are day.
     */
    private static boolean isDaytime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 9 && hour < 21;
    }

}
