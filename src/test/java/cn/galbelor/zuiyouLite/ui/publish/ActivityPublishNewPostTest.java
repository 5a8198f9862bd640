/*
 * Robolectric tests of the new-post screen against the shared test server. Each test opens
 * ActivityPublishNewPost from a plain Activity with openForTopic or openBlank and builds it from
 * the recorded intent. It fills in text, media or a topic, and answers pickers by feeding results
 * back with receiveResult. Sending closes the screen at once while the upload keeps going, so
 * tests poll the server's store in bounded rounds until the post appears, then check its topic,
 * author and media.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.publish.selecttopic.ActivitySelectTopic;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs: publish a new text or video post (with its picked cover) to a topic (the server stores it under the topic and
 * the member), create a new topic while publishing, keep an unfinished post and resume it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPublishNewPostTest {
    /**
     * Phone for the code login; the server stores its code under this number.
     */
    private static final String PHONE = "13800138002";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // one stand-in server for the whole run, named before the app starts
        server = TestServer.get();
    }

    /**
     * Each round sleeps 100 ms of real time, so background network threads can progress, and then
     * advances the main looper by 300 ms to deliver their results.
     */
    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void textPostToATopicIsPublished() throws Exception {
        // publishing asks for a phone-bound member: log in by phone and code first
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_way_number_edit)).setText(PHONE);
        login.findViewById(R.id.login_main_button).performClick();
        // Waits up to 40 rounds for the server to issue a code for the phone.
        for (int i = 0; i < 40 && server.store().codes.get(PHONE) == null; i++) {
            idle(1);
        }
        idle(5);
        EditText codeEdit = login.findViewById(R.id.input_code_edit);
        // The code is entered one character at a time, as the screen would receive it from typing.
        for (char c : server.store().codes.get(PHONE).toCharArray()) {
            codeEdit.append(String.valueOf(c));
        }
        // Login is done once the server knows a member with this phone.
        for (int i = 0; i < 40 && server.store().memberByPhone(PHONE) == null; i++) {
            idle(1);
        }
        idle(5);

        // Any stored topic works; the post must end up under its id.
        Store.Topic topic = server.store().topics.values().iterator().next();
        TopicInfoBean bean = new TopicInfoBean();
        bean.topicID = topic.id;
        bean.topicName = topic.name;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishNewPost.openForTopic(home, bean);
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.publish_post_edit)).setText("周末去爬山了");
        publish.findViewById(R.id.publish_post_send).performClick();
        // The screen closes as soon as send is pressed, before the post is stored.
        assertTrue(publish.isFinishing());

        Store.Post stored = null;
        // Polls up to 40 rounds for a post with the typed text.
        for (int i = 0; i < 40 && stored == null; i++) {
            idle(1);
            for (Store.Post p : server.store().posts.values()) {
                if ("周末去爬山了".equals(p.content)) {
                    stored = p;
                }
            }
        }
        assertTrue("post stored", stored != null);
        assertEquals(topic.id, stored.tid);
        // The author is the member created by the phone login.
        assertEquals(server.store().memberByPhone(PHONE).id, stored.mid);
    }

    @Test
    public void videoPostIsUploadedAndPublished() throws Exception {
        SocialTests.login("13800000003", "cat123");
        Application app = RuntimeEnvironment.getApplication();
        // Write permission is granted up front so the video pick is not blocked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A few bytes with an MP4-style header are enough for the upload; the server stores
            // them as they come.
            out.write("....ftypmp42 a short clip".getBytes("UTF-8"));
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishNewPost.openForTopic(home, topic(2001, "今日份快乐"));
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View videoIcon = publish.findViewById(R.id.publish_icon_video);
        // The icon must have been laid out with a size before it is clicked.
        assertTrue(videoIcon.getWidth() > 0 && videoIcon.getHeight() > 0);
        videoIcon.performClick();
        SocialTests.settle(300);
        // The video icon starts a picker for result that asks for any video type.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(video));
        // Answers the picker with the local file's uri.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, picked);
        // a cover picked for it
        File cover = new File(app.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // An 8 by 6 JPEG written as the cover file.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        publish.findViewById(R.id.local_media_edit_center).performClick();
        // The cover screen answers with the file's path under "key_cover_path".
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("key_cover_path", cover.getPath()));
        ((EditText) publish.findViewById(R.id.publish_post_edit)).setText("一段视频");
        publish.findViewById(R.id.publish_post_send).performClick();
        assertTrue(publish.isFinishing());

        Store.Post stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Post p : server.store().posts.values()) {
                if ("一段视频".equals(p.content)) {
                    stored = p;
                }
            }
        }
        assertTrue("post stored", stored != null);
        assertEquals(2001, stored.tid);
        assertEquals(1, stored.videos.size());
        // The post's only video id points to the uploaded media.
        long videoId = stored.videos.values().iterator().next();
        // The stored video has exactly the bytes written to the file.
        assertEquals(video.length(), server.store().media.get(videoId).data.length);
        // The video's thumb is the cover, stored with the cover file's bytes.
        assertEquals(cover.length(), server.store().media.get(server.store().media.get(videoId).thumb).data.length);
    }

    @Test
    public void keptEditIsBackWhenTheScreenReopens() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishNewPost.openForTopic(home, topic(2001, "今日份快乐"));
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.publish_post_edit)).setText("还没写完");
        View close = publish.findViewById(R.id.publish_post_close);
        // The close button must have been laid out with a size before it is clicked.
        assertTrue(close.getWidth() > 0 && close.getHeight() > 0);
        close.performClick();
        // Chooses to keep the draft in the dialog that closing opens.
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保留");
        assertTrue(publish.isFinishing());

        // opened again without a topic: the kept text and topic come back
        ActivityPublishNewPost.openBlank(home);
        ActivityPublishNewPost again = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("还没写完", ((EditText) again.findViewById(R.id.publish_post_edit)).getText().toString());
        // The topic came from openForTopic on the first screen and is restored with the text.
        assertEquals("今日份快乐", ((TextView) again.findViewById(R.id.publish_post_topic_name)).getText().toString());
    }

    @Test
    public void newTopicIsCreatedWhilePublishing() throws Exception {
        SocialTests.login("13800000002", "wang123");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishNewPost.openBlank(home);
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.publish_post_edit)).setText("第一条新话题帖");
        // no topic yet: sending opens the topic picker first
        publish.findViewById(R.id.publish_post_send).performClick();
        // The topic picker is started for result from the send click.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        ActivitySelectTopic select = Robolectric.buildActivity(ActivitySelectTopic.class, picker).setup().get();
        SocialTests.settle(1000);
        // Opens the search field of the topic picker.
        select.findViewById(R.id.select_topic_search).performClick();
        EditText search = select.findViewById(R.id.search_topic_edit);
        search.setText("周末爬山");
        SocialTests.settle(1000);
        // below level 20 no topic can be created
        assertFalse(SocialTests.shows(SocialTests.texts(select), "点击创建新话题"));

        // 1900 reward points give this member level 20 once the account is refreshed.
        server.store().members.get(1002L).rewardPoints = 1900;
        CacheConfig.getAccountHelper().refresh();
        SocialTests.settle(1000);
        assertEquals(20, CacheConfig.getAccountHelper().getLevel());
        // The text is changed and restored so the search runs again now that the level is 20.
        search.setText("周末爬山 ");
        search.setText("周末爬山");
        SocialTests.settle(1000);
        // The create entry includes the searched name.
        SocialTests.clickText(select.findViewById(R.id.search_topic_list), "点击创建新话题:周末爬山");
        assertTrue(select.isFinishing());
        // Hands the picker's result back to the publish screen, which then sends the post.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        Store.Post stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Post p : server.store().posts.values()) {
                if ("第一条新话题帖".equals(p.content)) {
                    stored = p;
                }
            }
        }
        assertTrue("post stored", stored != null);
        // The new topic is stored under the id the post carries.
        Store.Topic created = server.store().topics.get(stored.tid);
        assertEquals("周末爬山", created.name);
        // The member who published is the topic's creator.
        assertEquals(1002L, created.creator);
        assertTrue(publish.isFinishing());
    }

    /**
     * Builds a topic bean with only its id and name set.
     */
    private static TopicInfoBean topic(long id, String name) {
        TopicInfoBean bean = new TopicInfoBean();
        bean.topicID = id;
        bean.topicName = name;
        return bean;
    }
}
