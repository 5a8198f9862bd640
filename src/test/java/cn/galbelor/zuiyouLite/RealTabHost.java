package cn.galbelor.zuiyouLite;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host adaptation: Robolectric's own TabHost and TabSpec shadows stand in for the real widget (tab views are added to
 * the TabHost itself, so TabWidget.getChildTabViewAt finds no tab). These shadows implement nothing, so the real
 * TabHost code runs, as on a device.
 */
public final class RealTabHost {
    private RealTabHost() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
