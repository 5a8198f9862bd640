package cn.galbelor.zuiyouLite.ui.postdetail.weight;

/**
 * Told by TouchListenerLayout when a finger goes down on it; override what is needed.
 */
public class SimplePressListener {

    public void onPressDown() {
    }
}
