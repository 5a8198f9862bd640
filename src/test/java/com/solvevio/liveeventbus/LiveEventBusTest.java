/*
 * Checks LiveEventBus delivery against a Robolectric activity's lifecycle; @Config swaps in a
 * plain Application, so the app's own Application class is not created. Each test observes a key
 * with the activity as owner, posts values, and compares the list the observer filled. One test
 * posts around the owner's lifetime and on another key, and the other posts from a background
 * thread, draining the main looper before comparing.
 */
package com.solvevio.liveeventbus;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveEventBusTest {

    @Test
    public void deliversToActiveObserverOnlyUntilOwnerIsDestroyed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final List<String> received = new ArrayList<>();
        // Posted before any observer exists; the assertions expect it not to reach the observer
        // added next.
        LiveEventBus.get().with("test_key", String.class).post("before");
        LiveEventBus.get().with("test_key", String.class).observe(controller.get(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                received.add(value);
            }
        });

        LiveEventBus.get().with("test_key", String.class).post("first");
        // A different key, so its value must not reach the test_key observer.
        LiveEventBus.get().with("other_key", String.class).post("elsewhere");
        // Destroying the owner is expected to detach the observer, so the post after it adds
        // nothing.
        controller.pause().stop().destroy();
        LiveEventBus.get().with("test_key", String.class).post("after");

        // Only the value posted while the owner was active arrives.
        assertEquals(1, received.size());
        assertEquals("first", received.get(0));
    }

    @Test
    public void eachValuePostedFromAnotherThreadArrives() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final List<String> received = new ArrayList<>();
        LiveEventBus.get().with("thread_key", String.class).observe(controller.get(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                received.add(value);
            }
        });
        // Both posts happen off the main thread; join waits for them, then idling the main looper
        // runs whatever they queued there.
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                LiveEventBus.get().with("thread_key", String.class).post("one");
                LiveEventBus.get().with("thread_key", String.class).post("two");
            }
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The list comparison checks order and count, so "one" must not be replaced by "two"
        // before delivery.
        assertEquals(Arrays.asList("one", "two"), received);
    }
}
