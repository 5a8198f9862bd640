package com.solvevio.liveeventbus;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveEventBusTest {

    @Test
    public void deliversToActiveObserverOnlyUntilOwnerIsDestroyed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final List<String> received = new ArrayList<>();
        LiveEventBus.get().with("test_key", String.class).post("before");
        LiveEventBus.get().with("test_key", String.class).observe(controller.get(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                received.add(value);
            }
        });

        LiveEventBus.get().with("test_key", String.class).post("first");
        LiveEventBus.get().with("other_key", String.class).post("elsewhere");
        controller.pause().stop().destroy();
        LiveEventBus.get().with("test_key", String.class).post("after");

        // Only the value posted while the owner was active arrives.
        assertEquals(1, received.size());
        assertEquals("first", received.get(0));
    }
}
