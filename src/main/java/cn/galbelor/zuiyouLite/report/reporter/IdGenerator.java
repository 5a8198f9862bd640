/*
 * Builds unique string ids from the current wall-clock milliseconds and a counter shared by the
 * whole process, through one lazily created instance.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator {

    private static AtomicLong counter = new AtomicLong();

    public static IdGenerator getInstance() {
        return IdGeneratorHolder.instance;
    }

    private IdGenerator() {

    }

    public String nextId() {
        // The atomic counter keeps ids distinct within one millisecond, e.g. 1000_5 then 1000_6.
        return System.currentTimeMillis() + "_" + counter.incrementAndGet();

    }


    private static class IdGeneratorHolder {
        private final static IdGenerator instance = new IdGenerator();
    }
}
