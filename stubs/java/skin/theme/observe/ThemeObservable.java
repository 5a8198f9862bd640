/*
 * Stand-in for the maker's skin/theme library (not served by any registry): the observers of
 * theme changes, shaped like java.util.Observable.
 */
package skin.theme.observe;

import java.util.ArrayList;
import java.util.List;

public class ThemeObservable {
    private final List<ThemeObserver> observers = new ArrayList<>();

    public synchronized void addObserver(ThemeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void deleteObserver(ThemeObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers(Object data) {
        List<ThemeObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (ThemeObserver observer : copy) {
            observer.onThemeChanged(this, data);
        }
    }
}
