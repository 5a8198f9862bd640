/*
 * Callback through which a route lookup reports either failure or a parsed Route.
 */
package cn.galbelor.zuiyouLite.push.service;

public interface PushRouteCallback {
    void onRouteFailed();

    void onRouteReady(Route route);
}
