/*
 * Marker event with no fields; listeners react to its type alone.
 */
package cn.galbelor.zuiyouLite.event;

public class FollowChangeEvent {
}
