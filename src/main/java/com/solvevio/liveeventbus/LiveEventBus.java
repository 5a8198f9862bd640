package com.solvevio.liveeventbus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed events on LiveData: LiveEventBus.get().with(key, Type.class).observe(owner, observer)
 * delivers each value posted under key afterwards while owner is at least started, and stops when
 * owner is destroyed. Values posted before observe() are not replayed.
 */
public final class LiveEventBus {
    private static final LiveEventBus INSTANCE = new LiveEventBus();

    private final Map<String, BusLiveData<Object>> bus = new HashMap<>();

    public static LiveEventBus get() {
        return INSTANCE;
    }

    public Observable<Object> with(String key) {
        return with(key, Object.class);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> with(String key, Class<T> type) {
        BusLiveData<Object> liveData = bus.get(key);
        if (liveData == null) {
            liveData = new BusLiveData<>();
            bus.put(key, liveData);
        }
        return (Observable<T>) liveData;
    }

    public interface Observable<T> {
        void post(T value);

        void observe(LifecycleOwner owner, Observer<T> observer);
    }

    private static class BusLiveData<T> extends MutableLiveData<T> implements Observable<T> {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private int version = 0;

        @Override
        public void post(final T value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setValue(value);
            } else {
                // Each value gets its own main-thread turn; postValue would keep only the last one.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        setValue(value);
                    }
                });
            }
        }

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<T> observer) {
            super.observe(owner, new SkipOldObserver<>(this, observer));
        }
    }

    /**
     * Passes on only values set after it was made.
     */
    private static class SkipOldObserver<T> implements Observer<T> {
        private final BusLiveData<T> liveData;
        private final Observer<T> observer;
        private final int startVersion;

        SkipOldObserver(BusLiveData<T> liveData, Observer<T> observer) {
            this.liveData = liveData;
            this.observer = observer;
            this.startVersion = liveData.version;
        }

        @Override
        public void onChanged(@Nullable T value) {
            if (liveData.version > startVersion) {
                observer.onChanged(value);
            }
        }
    }
}
