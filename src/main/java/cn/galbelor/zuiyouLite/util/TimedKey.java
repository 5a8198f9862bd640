/*
 * Pairs a string key with a time and an id. Equality and hashing use only key and id, so two
 * instances that differ only in time are equal and hash alike.
 */
package cn.galbelor.zuiyouLite.util;

public class TimedKey {
    public String key;
    public long time;
    public long id;

    public TimedKey() {

    }

    /**
     * This constructor leaves id at 0.
     */
    public TimedKey(String key, long time) {
        this.key = key;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimedKey timedKey = (TimedKey) o;

        if (id != timedKey.id) return false;
        return key != null ? key.equals(timedKey.key) : timedKey.key == null;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
