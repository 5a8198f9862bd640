/*
 * Decides whether video may auto-play, using two user switches for Wi-Fi and mobile data that are
 * kept both in fields and in the common preferences. The lazily built singleton reads both
 * switches once, and each setter writes the preference and the field together. canAutoPlay pairs
 * each switch with the current network type from NetworkMonitor.
 */
package cn.galbelor.zuiyouLite.common;

import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.api.abtest.entity.ABWifiAutoPlay;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;

public class AutoPlayManager {
    private boolean mobileAutoPlay;
    private boolean wifiAutoPlay;

    public static AutoPlayManager getInstance() {
        return InstanceHolder.instance;
    }

    private AutoPlayManager() {
        this.mobileAutoPlay = CacheConfig.getCommonPrefs().getBoolean("key_auto_play_net", false);
        // The A/B test decides the Wi-Fi default until the user sets it
        ABWifiAutoPlay play = ABTestConfig.getExperiment("pipi_wifi_auto_play", ABWifiAutoPlay.class);
        boolean wifiDefault = play != null && play.autoPlay == 1;
        // A stored value wins once the key exists; until then the default is true only when the
        // experiment is present with autoPlay equal to 1.
        this.wifiAutoPlay = CacheConfig.getCommonPrefs().getBoolean("key_auto_play_wifi", wifiDefault);
    }

    public void setAutoPlayOnWifi(boolean enabled) {
        CacheConfig.getCommonPrefs().edit().putBoolean("key_auto_play_wifi", enabled).apply();
        this.wifiAutoPlay = enabled;
    }

    public void setAutoPlayOnMobile(boolean enabled) {
        CacheConfig.getCommonPrefs().edit().putBoolean("key_auto_play_net", enabled).apply();
        this.mobileAutoPlay = enabled;
    }

    private boolean isWifiAutoPlayActive() {
        return this.wifiAutoPlay && NetworkMonitor.isWifi();
    }

    private boolean isMobileAutoPlayActive() {
        return this.mobileAutoPlay && NetworkMonitor.isMobile();
    }

    /**
     * True only if the switch for the network in use is on; for example, Wi-Fi on and mobile off
     * gives false while on mobile data.
     */
    public boolean canAutoPlay() {
        return isWifiAutoPlayActive() || isMobileAutoPlayActive();
    }

    public boolean isAutoPlayOnWifi() {
        return this.wifiAutoPlay;
    }

    public boolean isAutoPlayOnMobile() {
        return this.mobileAutoPlay;
    }

    /**
     * Looks only at the switches and ignores the current network, unlike canAutoPlay.
     */
    public boolean isAutoPlayEnabled() {
        return this.wifiAutoPlay || this.mobileAutoPlay;
    }

    /**
     * Holder idiom: the instance, and so its preference reads, is built on the first getInstance
     * call, and JVM class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final AutoPlayManager instance = new AutoPlayManager();
    }
}
