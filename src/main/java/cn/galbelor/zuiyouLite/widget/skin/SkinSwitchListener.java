package cn.galbelor.zuiyouLite.widget.skin;

/**
 * Told when the person flips the day/night switch.
 */
public interface SkinSwitchListener {
    void onSwitched(boolean nightMode);
}
