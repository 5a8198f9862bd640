/*
 * Marker event with no fields; its type alone is the signal.
 */
package cn.galbelor.zuiyouLite.event;

public class ShowPublishDialogEvent {
}
