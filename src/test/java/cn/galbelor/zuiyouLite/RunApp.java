package cn.galbelor.zuiyouLite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app the way its users do: the launcher activity, then whatever it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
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
            activity = start(app, next);
        }
        System.out.println("on screen: " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\"");
        for (String text : Screen.visibleTexts(activity)) System.out.println("  text: " + text);
        File png = Screen.save(activity, new File("target/screenshots/launch.png"));
        System.out.println("screenshot: " + png.getPath());
    }

    private static Activity start(Application app, Intent intent) throws ClassNotFoundException {
        ComponentName c = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        System.out.println("start: " + c.getClassName());
        Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
