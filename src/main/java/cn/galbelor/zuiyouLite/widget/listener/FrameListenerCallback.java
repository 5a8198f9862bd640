package cn.galbelor.zuiyouLite.widget.listener;

/**
 * Told when a FrameListenerLayout is pressed; returning true eats the press.
 */
public class FrameListenerCallback {

    public boolean onPress() {
        return false;
    }
}
