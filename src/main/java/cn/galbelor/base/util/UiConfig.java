package cn.galbelor.base.util;

/**
 * UI switches set from the server's A/B config.
 */
public class UiConfig {
    public static boolean needImproveUI = false;
}
