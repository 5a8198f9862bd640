package cn.galbelor.zuiyouLite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its users do: the backend stand-in on a free loopback port (TestServer, before the app, so
 * the API setting points at it), then the launcher activity and whatever it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        Activity activity = start(app, intent);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // timers, e.g. a splash delay
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null && next.resolveActivity(app.getPackageManager()) == null) {
                System.out.println("not followed (system screen): " + next.getAction());
                continue;
            }
            activity = start(app, next);
        }
        settle(); // answers of the stand-in server arrive on background threads
        System.out.println("on screen: " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\"");
        for (String text : Screen.visibleTexts(activity)) System.out.println("  text: " + text);
        File png = Screen.save(activity, new File("target/screenshots/launch.png"));
        System.out.println("screenshot: " + png.getPath());
    }

    /** Lets network threads deliver to the main looper: idles it in short steps for about 3 s. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static Activity start(Application app, Intent intent) throws ClassNotFoundException {
        ComponentName c = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        System.out.println("start: " + c.getClassName());
        Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
