/*
 * Checks the swipe-down gesture that closes the comment screen. A plain host activity starts
 * CommentDetailActivity for a comment and a post. The recorded intent builds that screen, and
 * synthetic touch events are fed to its SwipeBackView. The screen must stay open during the drag
 * and finish only after release, while the settle is stepped frame by frame.
 */
package cn.galbelor.zuiyouLite.ui.swipeback.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentDetailActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "swipe back to close a screen": dragging the comment screen down past its threshold closes it. */
@RunWith(RobolectricTestRunner.class)
public class SlideBottomActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only starts the shared server, which the comment screen loads from.
        TestServer.get();
    }

    @Test
    public void draggingTheScreenDownClosesIt() throws Exception {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // The start is only recorded on the host's shadow; the next line builds the screen from
        // that recorded intent.
        CommentDetailActivity.start(detail, null, 4002, null, 3001, "post", "index");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        SocialTests.settle(1000);
        SwipeBackView swipe = comment.getSwipeLayout();
        // Drags down the centre from y 10 to three quarters of the height in 20-pixel steps. For a
        // height of 800, end is 600, which gives moves at 10, 30, … 590, thirty in all.
        int x = swipe.getWidth() / 2;
        int end = swipe.getHeight() * 3 / 4;

        long down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= end; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A drag alone must not close the screen; closing waits for ACTION_UP.
        assertFalse(comment.isFinishing());
        // Its event time, down + end + 20, lies after every move's time, so the times keep
        // increasing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + end + 20, MotionEvent.ACTION_UP, x, end, 0));
        // Each round advances looper time by one 16 ms frame and calls computeScroll. Up to 100
        // frames (1.6 s) are allowed for the screen to finish.
        for (int frame = 0; frame < 100 && !comment.isFinishing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            swipe.computeScroll(); // what each drawn frame does
        }
        assertTrue(comment.isFinishing());
    }
}
