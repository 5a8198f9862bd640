/*
 * Finds a voice post in the server's store and opens the card browser from a plain activity. It
 * then walks the browser's view tree until that post's text appears among its TextViews. The card
 * is checked for a real size and tapped, and it must start the slide detail screen with the post's
 * id as an extra. The static collect helper does the tree walk on each retry.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: browse the voice posts as cards and open one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCardBrowserTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // one stand-in server for the whole run, named before the app starts
        server = TestServer.get();
    }

    @Test
    public void voicePostsShowAsCardsAndOpen() throws Exception {
        // Keeps the last post with content type 102 that the map yields; if there is none, voice
        // stays null and the loop below throws.
        Store.Post voice = null;
        for (Store.Post p : server.store().posts.values()) {
            if (p.cType == 102) {
                voice = p;
            }
        }
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCardBrowser.open(post);
        ActivityCardBrowser browser = Robolectric.buildActivity(ActivityCardBrowser.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        List<String> texts = new ArrayList<>();
        // Up to 30 rounds of a 100 ms real sleep, for work off the main thread, plus 300 ms of
        // looper time; the list is rebuilt each round, so it holds only what the screen shows now.
        for (int i = 0; i < 30 && !texts.contains(voice.content); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            texts.clear();
            collect(browser.getWindow().getDecorView(), texts);
        }
        assertTrue(voice.content + " in " + texts, texts.contains(voice.content));

        View card = browser.findViewById(R.id.mainLayout);
        // performClick works on a view of any size, so this check catches a card laid out with
        // zero width or height.
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);
        card.performClick();
        Intent detail = shadowOf(browser).getNextStartedActivity();
        assertEquals(ActivitySlideDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(voice.id, detail.getLongExtra("key_post_id", 0));
    }

    /**
     * Depth-first, it appends each TextView's text in child order and recurses only into
     * ViewGroups.
     */
    static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
