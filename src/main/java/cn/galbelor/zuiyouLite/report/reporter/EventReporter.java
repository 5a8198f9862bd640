/*
 * Turns app state changes, clicks, page views, searches, logins and other user events into
 * ActionLogEntry objects and hands them to the ActionLogReporter singleton. Each entry gets an
 * action, an object type and usually a fastjson payload. The static methods all call recordNow;
 * only the instance method report, reached through getInstance, calls record. Timestamps named st,
 * et or ct are computed in whole seconds as System.currentTimeMillis() / 1000, except where a
 * caller passes them in. mapPageSource and mapLoginSource only turn input strings and codes into
 * fixed report labels.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogEntry;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogReporter;

public class EventReporter {
    /**
     * Created eagerly, and the class has no other fields, so the shared instance holds no mutable
     * state.
     */
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * App state change ("foreground" / "background") with the process's memory (KB), CPU time
     * (jiffies) and thread count at that moment.
     */
    public void report(String state, long memoryKB, long cpuJiffies, long threadCount) {
        JSONObject data = new JSONObject();
        data.put("mem", memoryKB);
        data.put("cpu", cpuJiffies);
        data.put("thread", threadCount);
        // Integer division truncates to whole seconds, e.g. 12999 ms gives 12.
        data.put("st", System.currentTimeMillis() / 1000);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = state;
        entry.objectType = "app";
        entry.data = data;

        // This is the only method in the class that calls record instead of recordNow.
        ActionLogReporter.getInstance().record(entry);
    }

    public static void reportTabClick(String tab) {
        // Each of the four listed labels maps to its own button name, and every other label,
        // including an empty one, is reported as btn_post. The switch needs a non-null tab.
        switch (tab) {
            case "主页":
                reportButtonClick("btn_home");
                break;
            case "发现":
                reportButtonClick("btn_discovery");
                break;
            case "消息":
                reportButtonClick("btn_message");
                break;
            case "我的":
                reportButtonClick("btn_my");
                break;
            default:
                reportButtonClick("btn_post");
                break;
        }
    }

    public static void reportButtonClick(String btn) {
        JSONObject data = new JSONObject();
        data.put("btn", btn);
        data.put("st", System.currentTimeMillis() / 1000);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "click";
        entry.objectType = "btn";
        entry.data = data;

        // reportTabClick sends all of its tab clicks through this method as well.
        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static void reportReceiveReview(int type, long postId) {
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("id", postId);
        data.put("st", System.currentTimeMillis() / 1000);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "receive_review";
        entry.objectType = "msg";
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    /**
     * No payload is built, so entry.data is left unset.
     */
    public static void reportReceiveChat() {
        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "receive_chat";
        entry.objectType = "msg";

        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static void reportPostDetailView(long pid, long postId, String src, long duration, long enterTime) {
        JSONObject data = new JSONObject();
        data.put("pid", pid);
        // remain_time is whole seconds with a floor of 1, while remain_time_ms keeps the raw
        // value: 2500 gives 2 and 2500, and 300 or any negative duration gives 1 together with the
        // raw value.
        data.put("remain_time", duration/1000 < 1 ? 1 :duration/1000);
        data.put("remain_time_ms", duration);
        data.put("et", System.currentTimeMillis() / 1000);
        // st is stored exactly as the caller passed it, while et is taken here in seconds.
        data.put("st", enterTime);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "view";
        entry.objectType = "postdetail";
        entry.id = pid;
        entry.objectId = postId;
        entry.src = src;
        entry.data = data;

        // Consumption is counted once for each detail view, whatever its duration, and before the
        // entry is recorded.
        LocalPushManager.getInstance().recordConsumption();
        ActionLogReporter.getInstance().recordNow(entry);
    }


    public static void reportPostReviewDetailView(long pid, long postId, String src, long duration, long enterTime) {
        // A zero duration sends nothing. A negative one is still reported, with remain_time 1.
        if (duration == 0) return;
        JSONObject data = new JSONObject();
        data.put("pid", pid);
        // duration is overwritten with seconds (1800 becomes 1), so unlike reportPostDetailView no
        // millisecond field is sent.
        duration = duration/1000 < 1 ? 1 :duration/1000;
        data.put("remain_time", duration);
        data.put("et", System.currentTimeMillis() / 1000);
        data.put("st", enterTime);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "view";
        entry.objectType = "post_review_detail";
        entry.id = pid;
        entry.objectId = postId;
        entry.src = src;
        entry.data = data;

        LocalPushManager.getInstance().recordConsumption();
        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static void reportReviewDetailView(long rid, long pid, long duration, long enterTime) {
        JSONObject data = new JSONObject();
        data.put("pid", pid);
        data.put("rid", rid);
        // For integer seconds, testing <= 0 works the same as < 1: 999 or any negative duration
        // gives 1.
        data.put("remain_time", duration/1000 <= 0 ? 1 :duration/1000);
        data.put("remain_time_ms", duration);
        // st is enterTime divided by 1000 here, whereas the other view reports store enterTime
        // unchanged.
        data.put("st", enterTime / 1000);
        data.put("et", System.currentTimeMillis() / 1000);

        // entry.id and entry.objectId are not set. The post and review ids go only in the payload,
        // and src is fixed to "post".
        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "view";
        entry.objectType = "reviewdetail";
        entry.src = "post";
        entry.data = data;

        LocalPushManager.getInstance().recordConsumption();
        ActionLogReporter.getInstance().recordNow(entry);
    }


    public static void reportTopicView(long topicId, long duration, String src, long enterTime) {
        JSONObject data = new JSONObject();
        data.put("tid", topicId);
        // Only the rounded seconds are sent (4200 gives 4, 0 gives 1), and the topic id is written
        // both as tid and as entry.id.
        duration = duration/1000 < 1 ? 1 :duration/1000;
        data.put("remain_time", duration);
        data.put("st", enterTime);
        data.put("et", System.currentTimeMillis() / 1000);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "view";
        entry.objectType = "topic";
        entry.id = topicId;
        entry.src = src;
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }


    /**
     * search_type comes from the caller. reportTopicSearch builds the same payload with the type
     * fixed to "topic" and uses the action name topic_search.
     */
    public static void reportSearch(String query, String type) {
        JSONObject data = new JSONObject();
        data.put("text", query);
        data.put("st", System.currentTimeMillis() / 1000);
        data.put("search_type", type);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "common_search";
        entry.objectType = "search";
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static void reportTopicSearch(String query) {
        JSONObject data = new JSONObject();
        data.put("text", query);
        data.put("st", System.currentTimeMillis() / 1000);
        data.put("search_type", "topic");

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "topic_search";
        entry.objectType = "search";
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static String mapPageSource(String source) {
        // Null or empty input returns "other" before the switch, which would throw a
        // NullPointerException on a null string.
        if (TextUtils.isEmpty(source)) return "other";
        switch (source) {
            case "index":
                return "index";
            // The five profile list sources all become "userprofile", "detail" is renamed "post",
            // and any source not listed becomes "other".
            case "userpost":
            case "userlike":
            case "collect":
            case "mypost":
            case "mylike":
                return "userprofile";
            case "topic_hot":
                return "topic_hot";
            case "topic_new":
                return "topic_new";
            case "detail":
                return "post";
            default:
                return "other";
        }
    }

    public static void reportLogin(String src, int wayId) {
        JSONObject data = new JSONObject();
        // The payload carries the label worked out by mapLoginSource, while the raw src is kept on
        // the entry itself.
        data.put("source", mapLoginSource(src, wayId));
        data.put("st", System.currentTimeMillis() / 1000);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "user";
        entry.objectType = "login";
        entry.src = src;
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    @SuppressLint("SwitchIntDef")
    private static String mapLoginSource(String src, int wayId) {
        // Most codes map straight to a label, e.g. 12 gives post_like and 114 gives
        // review_dislike. Codes 4, 1000 and 10 also depend on src. The default sits before case
        // 10, but case matching does not depend on order, so 10 still reaches its own case.
        switch (wayId) {
            case 12:
                return "post_like";
            case 14:
                return "post_dislike";
            case 112:
                return "review_like";
            case 114:
                return "review_dislike";
            case 1:
                return "send_post";
            case 4:
                // For code 4, "post_detail" gives create_review and "comment_detail" gives
                // reply_review. Any other src, null or empty included, gives other.
                if (TextUtils.isEmpty(src)) return "other";
                if (src.equals("post_detail")) return "create_review";
                else if (src.equals("comment_detail")) return "reply_review";
                else return "other";
            case 1000:
                // For code 1000, only "message_tab" gives message_login. Null, empty and every
                // other src give login_now_btn.
                if (TextUtils.isEmpty(src)) return "login_now_btn";
                if (!src.equals("message_tab")) return "login_now_btn";
                else return "message_login";
            default:
                return "other";
            case 10:
                // For code 10, only "topic_detail" or "topic_tab" gives topic_attention, and
                // anything else gives other.
                if (TextUtils.isEmpty(src)) return "other";
                if (src.equals("topic_detail") || src.equals("topic_tab"))
                    return "topic_attention";
                return "other";
        }
    }

    public static void reportPipilauchClick() {
        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "pipilauchclick";
        entry.objectType = "btn";

        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static void reportDetailSlide(long pid) {
        JSONObject data = new JSONObject();
        data.put("pid", pid);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "detail";
        entry.objectType = "slide";
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static void reportNightMode(boolean isDayMode, boolean immediate) {
        JSONObject data = new JSONObject();
        data.put("ct", System.currentTimeMillis() / 1000);
        // The flag is inverted: a day-mode state reports turn "off", and otherwise it reports
        // "on".
        data.put("turn", isDayMode ? "off" : "on");

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "switch";
        entry.objectType = "night_mode";
        entry.data = data;
        // This is the only method in the class that sets entry.immediate, and it passes on the
        // caller's flag unchanged.
        entry.immediate = immediate;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    public static void reportReviewDisplay(Long pid, int count, Long id, List<Long> rids, String src) {
        JSONObject data = new JSONObject();
        data.put("pid", pid);
        // prid is added only when id is non-null, so the key is left out rather than stored as
        // null. count is stored as given and is not derived from the size of rids.
        if (id != null) {
            data.put("prid", id);
        }
        data.put("rids", rids);
        data.put("reviews", count);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "display";
        entry.objectType = "review";
        entry.data = data;
        entry.src = src;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    /**
     * No objectType is set. The id goes on the entry, and the share type is sent as the channel.
     */
    public static void reportDeepLink(String shareType, long id) {
        JSONObject data = new JSONObject();
        data.put("channel", shareType);
        data.put("ct", System.currentTimeMillis() / 1000);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "deep_link";
        entry.data = data;
        entry.id = id;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    /**
     * The post id is written both in the payload and as entry.id, and type is stored as given.
     */
    public static void reportLikeAttitude(long pid, int type, String lastPage) {
        JSONObject data = new JSONObject();
        data.put("pid", pid);
        data.put("type", type);
        data.put("from", lastPage);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "click";
        entry.objectType = "like_attitude";
        entry.data = data;
        entry.id = pid;

        ActionLogReporter.getInstance().recordNow(entry);
    }

    /**
     * The block is tied to the page through src, and the media id is sent as a string in the
     * payload.
     */
    public static void reportBlockView(String pageSource, String blockName, String mediaId) {
        JSONObject data = new JSONObject();
        data.put("st", System.currentTimeMillis() / 1000);
        data.put("media_id", mediaId);
        data.put("block", blockName);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "view";
        entry.objectType = "block";
        entry.src = pageSource;
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }


    /**
     * st is supplied by the caller and et is taken here in seconds. lead_type is always
     * "dirty_words".
     */
    public static void reportDirtyWordsLead(String src, long pid, long st, String click, String dirtyWord) {
        JSONObject data = new JSONObject();
        data.put("lead_type", "dirty_words");
        data.put("click", click);
        data.put("dirtyword", dirtyWord);
        data.put("pid", pid);
        data.put("st", st);
        data.put("et", System.currentTimeMillis() / 1000);

        ActionLogEntry entry = new ActionLogEntry();
        entry.action = "lead";
        entry.objectType = "page";
        entry.src = src;
        entry.data = data;

        ActionLogReporter.getInstance().recordNow(entry);
    }

}
