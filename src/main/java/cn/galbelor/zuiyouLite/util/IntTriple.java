/*
 * Immutable holder of three int values, set once in the constructor and read directly through
 * public final fields.
 */
package cn.galbelor.zuiyouLite.util;

public class IntTriple {
    public final int first;
    public final int second;
    public final int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
