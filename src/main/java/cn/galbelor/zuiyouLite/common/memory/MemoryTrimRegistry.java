package cn.galbelor.zuiyouLite.common.memory;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryTrimRegistry implements MemoryTrimmableRegistry {

    /**
     * Copy-on-write lets trimAll iterate a snapshot, so registering during a trim does not throw.
     */
    private List<MemoryTrimmable> callbacks = new CopyOnWriteArrayList<>();

    private MemoryTrimRegistry() {}

    public static MemoryTrimRegistry getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable callback) {
        // No duplicate check. A callback added twice is trimmed twice.
        callbacks.add(callback);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable callback) {
        callbacks.remove(callback);
    }

    /**
     * Notify all registered {@link MemoryTrimmable}s that the specified type of memory is trimmed.
     *
     * @param trimType the type of memory trimmed
     */
    public void trimAll(MemoryTrimType trimType) {
        //notify each MemoryTrimmable that memory is trimmed
        for (MemoryTrimmable callback : callbacks) {
            // A throwing callback stops the loop, and later callbacks are not trimmed.
            callback.trim(trimType);
        }
    }

    private static class InstanceHolder {
        private static final MemoryTrimRegistry instance = new MemoryTrimRegistry();
    }
}
