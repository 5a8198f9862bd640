/*
 * Robolectric tests of the likes screen and its two adapters. likerOfMyPostShows logs another
 * member in straight over HTTP, likes post 3007 with the returned token, then logs the app in as
 * 13800000002. It opens ActivityLike from a plain activity and polls the second page until the
 * liker's entry appears. The adapter tests feed pages of alerts and likes and compare the row
 * count tracked by SocialTests.countRows from the adapter's notifications. The server comes from
 * TestServer.get once for the class.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.AlertDataBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "see who liked my post": another member's like reaches the 帖子 page of the likes screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLikeTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /** A request of another member's app, straight to the server. */
    private static JSONObject post(String path, String body, String token) throws Exception {
        // Sends a JSON body by POST, since setting doOutput makes HttpURLConnection use POST; the
        // token header is sent only when one is given.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("X-Token", token);
        // The output stream is closed before the response is read, which completes the request
        // body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a refused request fails the
        // test here instead of returning an error object.
        return JSON.parseObject(IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void likerOfMyPostShows() throws Exception {
        // The password goes as lowercase hex MD5; BigInteger(1, ...) reads the digest as positive
        // and %032x pads to 32 digits, so a digest starting with byte 0x0a gives "0a..." rather
        // than "a...".
        String pw = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("cat123".getBytes(StandardCharsets.UTF_8))));
        String token = post("/account/login", "{\"phone\":\"13800000003\",\"pw\":\"" + pw + "\"}", null).getString("token");
        // The like is made as member 13800000003 on post 3007, before the app logs in as the
        // member whose screen is opened.
        post("/post/like", "{\"pid\":3007}", token);

        SocialTests.login("13800000002", "wang123");
        Activity notices = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLike.open(notices);
        ActivityLike like = Robolectric.buildActivity(ActivityLike.class, shadowOf(notices).getNextStartedActivity()).setup().get();
        ((ViewPager) like.findViewById(R.id.like_viewpager)).setCurrentItem(1);
        String shown = "";
        // Up to 50 rounds of settle(200), re-reading the screen each time and stopping early once
        // the expected text shows.
        for (int i = 0; i < 50 && !shown.contains("猫咪日记"); i++) {
            SocialTests.settle(200);
            shown = SocialTests.texts(like).toString();
        }
        assertTrue(shown, shown.contains("猫咪日记") && shown.contains("赞了你的帖子"));
    }

    /**
     * Builds n alerts with ids from from to from + n - 1 as strings, all of type attention; n of 0
     * gives an empty list.
     */
    private static List<AlertDataBean> alerts(int from, int n) {
        List<AlertDataBean> list = new ArrayList<>();
        for (int i = from; i < from + n; i++) {
            AlertDataBean bean = new AlertDataBean();
            bean.id = String.valueOf(i);
            bean.type = "attention";
            list.add(bean);
        }
        return list;
    }

    /** The rows a list sees, counted from what the adapter notifies, match its count after each next page. */
    @Test
    public void nextPageOfAlertsIsInserted() {
        final AlertAdapter adapter = new AlertAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        // rows is a one-element array whose first slot tracks the row count as the adapter
        // notifies changes.
        int[] rows = SocialTests.countRows(adapter);
        adapter.appendData(alerts(0, 3), false);
        // Three alerts give four rows, one more than the alerts; six alerts then give seven.
        assertEquals(4, rows[0]);
        adapter.appendData(alerts(3, 3), false);
        assertEquals(7, rows[0]);
        adapter.appendData(alerts(6, 0), true);
        // An empty page with the flag true leaves six rows, so the extra row is dropped and the
        // six alerts stay.
        assertEquals(6, rows[0]);
    }

    /** A further page of likes is inserted, and a refresh replaces the rows with its own. */
    @Test
    public void likePagesAreInsertedAndARefreshReplacesThem() {
        LikeAdapter adapter = new LikeAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        int[] rows = SocialTests.countRows(adapter);
        adapter.updateItems(likes(3), false);
        adapter.updateItems(likes(2), false);
        // Likes have no extra row: pages of 3 and 2 with the flag false add up to 5 rows.
        assertEquals(5, rows[0]);
        adapter.updateItems(likes(1), true);
        // With the flag true the single new like replaces the five rows, leaving 1.
        assertEquals(1, rows[0]);
    }

    /**
     * Default LikeValue objects are enough, since these tests count rows and ignore content.
     */
    private static List<LikeValue> likes(int n) {
        List<LikeValue> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(new LikeValue());
        }
        return list;
    }
}
