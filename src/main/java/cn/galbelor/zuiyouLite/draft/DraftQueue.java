/*
 * Keeps drafts in a first-in, first-out queue on ConcurrentLinkedQueue and notifies its observers
 * whenever a draft is added; that notification is how DraftManager learns to start sending.
 * Removing a draft with dequeue sends no notification, and snapshot returns a copied list for
 * reading.
 */
package cn.galbelor.zuiyouLite.draft;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DraftQueue<T> extends Observable {
    ConcurrentLinkedQueue<T> queue;
    int lastSize;

    public DraftQueue() {
        queue = new ConcurrentLinkedQueue<>();
    }

    int size() {
        if (lastSize != queue.size()) {
            lastSize = queue.size();
        }
        return queue.size();
    }

    /**
     * Offers first and notifies afterwards, so an observer checking size already sees the new
     * element.
     */
    public boolean enqueue(T d) {
        boolean b = queue.offer(d);
        notifyChange("size发生变化，通知观察者");
        return b;
    }

    public T dequeue() {
        return queue.poll();
    }

    /**
     * Copies the queue's current elements into a new list that later queue changes do not touch.
     */
    public List<T> snapshot() {
        List<T> list = new ArrayList<>();
        Object[] objects = queue.toArray();
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                try {
                    T t = (T) objects[i];
                    list.add(t);
                } catch (Exception e) {
                }
            }
        }

        return list;
    }

    /**
     * setChanged is needed because Observable ignores notifyObservers unless its changed flag is
     * set; msg reaches the observer as its arg.
     */
    public void notifyChange(String msg) {
        setChanged();
        notifyObservers(msg);
    }

}
