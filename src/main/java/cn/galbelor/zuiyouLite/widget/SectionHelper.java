package cn.galbelor.zuiyouLite.widget;

import java.util.List;

/**
 * Lays list rows out in sections, in the order of the given types (the list is read live); the counter says how many rows
 * each section has now. A section's row view type is its section type.
 */
public class SectionHelper {

    public interface SectionItemCounter {
        int countItems(int sectionType);
    }

    private final List<Integer> sectionTypes;
    private final SectionItemCounter counter;

    public SectionHelper(List<Integer> sectionTypes, SectionItemCounter counter) {
        this.sectionTypes = sectionTypes;
        this.counter = counter;
    }

    /**
     * Position of the section's first row (where it would start if it is empty).
     */
    public int getSectionStart(int sectionType) {
        int start = 0;
        for (int type : sectionTypes) {
            if (type == sectionType) {
                return start;
            }
            start += counter.countItems(type);
        }
        return start;
    }

    public int getSectionCount(int sectionType) {
        for (int type : sectionTypes) {
            if (type == sectionType) {
                return counter.countItems(type);
            }
        }
        return 0;
    }

    public int getTotalCount() {
        int total = 0;
        for (int type : sectionTypes) {
            total += counter.countItems(type);
        }
        return total;
    }

    /**
     * Type of the section holding the row, or -1 past the end.
     */
    public int getSectionType(int position) {
        int start = 0;
        for (int type : sectionTypes) {
            start += counter.countItems(type);
            if (position < start) {
                return type;
            }
        }
        return -1;
    }
}
