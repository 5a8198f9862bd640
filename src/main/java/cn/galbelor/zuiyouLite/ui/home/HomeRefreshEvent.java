/*
 * Payload type with no fields for the "event_refresh" bus channel; each event that arrives makes
 * FragmentHome refresh its visible feed.
 */
package cn.galbelor.zuiyouLite.ui.home;

public class HomeRefreshEvent {
}
