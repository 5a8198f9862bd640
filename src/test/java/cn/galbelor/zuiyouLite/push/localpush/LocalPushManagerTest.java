/*
 * Checks local push for a new user. The server's experiment is switched on before start-up, so the
 * app stores the fetched posts in common prefs. The test marks the first post as already shown in
 * the feed file. It then sends an activity to the background and expects exactly one notification,
 * for the second post, plus a /push/clicked report for it. The test reaches the app only through
 * prefs, the recommend_all file and the server's record store, polling each while the main thread
 * settles.
 */
package cn.galbelor.zuiyouLite.push.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "local push posts for a new user": the first launch fetches them; going to the background shows one the feed has not shown and reports it. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushManagerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // the server's experiment turns local push on, before the app reads it at start
        server.store().config.getJSONObject("abtest").getJSONObject("experiments").getJSONObject("pp_local_push").put("is_localpush", 1);
    }

    @Test
    public void firstLaunchPostIsPushed() throws Exception {
        String stored = "";
        // Waits up to 100 settles of 100 ms. The loop ends only once the stored JSON is present
        // and the manager also reports itself consumable.
        for (int i = 0; i < 100 && (stored.isEmpty() || !LocalPushManager.getInstance().isConsumable()); i++) {
            SocialTests.settle(100);
            stored = CacheConfig.getCommonPrefs().getString("key_localpush_postjson", "");
        }
        // At least two posts are needed: the first is marked as shown, and the second is the one
        // expected in the notification.
        JSONArray posts = JSON.parseObject(stored).getJSONArray("list");
        assertTrue(stored, posts.size() >= 2);

        // the feed already showed the first one
        Context app = RuntimeEnvironment.getApplication();
        JSONArray shown = new JSONArray();
        JSONObject first = new JSONObject();
        first.put("id", posts.getJSONObject(0).getLongValue("id"));
        shown.add(first);
        // Writes a JSON array holding only the first post's id to files/recommend_all. This is the
        // record of posts the feed showed, so the manager should pass over that id.
        Files.write(new File(app.getFilesDir(), "recommend_all").toPath(), shown.toJSONString().getBytes(StandardCharsets.UTF_8));

        // the app goes to the background
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        String clicked = null;
        for (int i = 0; i < 100 && clicked == null; i++) {
            SocialTests.settle(100);
            synchronized (server.store()) {
                for (Store.Record record : server.store().records) {
                    // Keeps the last /push/clicked body seen.
                    if (record.path.equals("/push/clicked")) clicked = String.valueOf(record.body);
                }
            }
        }
        JSONObject second = posts.getJSONObject(1);
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notes.size());
        assertEquals(second.getString("content"), String.valueOf(notes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(clicked, clicked != null && clicked.contains(second.getString("id")));
        // The manager's batch id should match the callback batch_id of the pushed post.
        assertEquals(second.getJSONObject("callback").getString("batch_id"), LocalPushManager.getInstance().getBatchId());
    }
}
