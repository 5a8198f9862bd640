/*
 * Keeps the most recently pushed items up to a fixed capacity, dropping the oldest ones once a
 * push goes past it.
 */
package cn.galbelor.zuiyouLite.ad;

import java.util.LinkedList;

public class BoundedCache<T> {

    public static String CACHE_NAME = "AdTTIndexPostStrongRefCache";
    private static int defaultCapacity = 3;
    private int capacity;
    private LinkedList<T> items = new LinkedList<T>();

    public BoundedCache(int capacity) {
        if (capacity <= 0) {//若传入异常capacity，则使用默认值3
            capacity = 3;
        }
        // The capacity is stored per instance, so each cache keeps its own limit.
        this.capacity = capacity;
    }

    public BoundedCache() {
        this(defaultCapacity);
    }

    /**
     * Items are added at the tail and trimmed from the head; with capacity 3, pushing a, b, c, d
     * leaves b, c, d. Null items are stored like any other.
     */
    public void push(T item) {
        if (items != null) {
            items.add(item);
            while (items.size() > capacity) {
                items.removeFirst();
            }
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

}
